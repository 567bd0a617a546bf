/*
 * Lombok data holder for user ID, phone, email and semiUID lists.
 */
package com.syvatix.sdk.user;

import java.util.List;

import lombok.Data;

@Data
public class LTUserSubject {
    List<String> userIDs;
    List<String> phones;
    List<String> emails;
    List<String> semiUIDs;
}
