/*
 * Has only getters, so its fields are filled by reflection, as Gson does. A flag missing from the
 * data stays false.
 */
package com.syvatix.sdk.user;

import lombok.Getter;
import lombok.ToString;

/**
 * What the server knows of a user: its ids and whether it can be called (VoIP) or messaged (IM).
 */
@Getter
@ToString
public class LTUserStatus {
    String brandID;
    String corpID;
    String email;
    String phone;
    String userID;
    String semiUID;
    boolean canVOIP;
    boolean canIM;
}
