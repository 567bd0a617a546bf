/*
 * Reply telling whether setting a meeting signal succeeded, with Lombok-generated accessors.
 */
package com.syvatix.sdk.im.video;

import com.syvatix.sdk.im.queries.LTIQResponse;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LTSetMeetSignalResponse extends LTIQResponse {
    boolean success;
}
