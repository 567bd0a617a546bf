package com.syvatix.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes log lines so that the log files are not plain text. Decoding of the SDK's hidden
 * strings is not provided: messageDecode gives the empty string, as the native settings do
 * without their library.
 */
public class MessageEncryptUtil {

    public static String messageEncode(String message) {
        return Base64.encodeToString(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String messageDecode(String message) {
        return "";
    }
}
