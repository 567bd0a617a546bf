/*
 * Profiles stay untyped maps, so new server fields pass through without changes here.
 */
package com.syvatix.sdk.im.queries;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The profiles of the users asked for (userID, phoneNumber, nickname, profileID, ...).
 */
@Data
public class LTQueryUserProfileResponse extends LTIQResponse {
    List<Map<String, Object>> users;
}
