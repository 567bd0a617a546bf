/*
 * result is a plain string-to-string map, so the query, not the response, decides which way the
 * lookup runs.
 */
package com.syvatix.sdk.im.queries;

import java.util.Map;

import lombok.Data;

/**
 * The answer to a lookup of user IDs by phone numbers, or of phone numbers by user IDs: each
 * value asked for that is known, mapped to what it was looked up to.
 */
@Data
public class LTQueryUserDataResponse extends LTIQResponse {
    Map<String, String> result;
}
