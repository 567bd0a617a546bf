/*
 * Query response holding a list of MessageReadCount results.
 */
package com.syvatix.sdk.im.queries;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryMessageReadCountResponse extends LTIQResponse {
    List<MessageReadCount> result;
}
