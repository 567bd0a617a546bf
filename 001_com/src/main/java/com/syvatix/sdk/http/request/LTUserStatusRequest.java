/*
 * Adds a subject to the user and device body; equality also compares the inherited userID and
 * uuid.
 */
package com.syvatix.sdk.http.request;

import com.syvatix.sdk.user.LTUserSubject;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LTUserStatusRequest extends LTRequest {
    private LTUserSubject subject;
}
