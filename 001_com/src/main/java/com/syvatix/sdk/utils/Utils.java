/*
 * Static ID helper built on java.util.UUID.randomUUID, which makes version 4 UUIDs.
 */
package com.syvatix.sdk.utils;

import java.util.UUID;

public class Utils {

    /**
     * A new transaction ID: a random lowercase UUID, 36 characters.
     */
    public static String createTransId() {
        return UUID.randomUUID().toString();
    }
}
