package com.syvatix.sdk.im.users;

/**
 * Push of a change of another user's profile; same content as LTSetUserProfileResponse.
 */
public class LTModifyUserProfileResponse extends LTSetUserProfileResponse {
}
