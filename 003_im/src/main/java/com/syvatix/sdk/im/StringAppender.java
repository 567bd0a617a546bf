/*
 * Appends two strings to the builder, which keeps them, and returns its whole contents.
 */
package com.syvatix.sdk.im;

public abstract class StringAppender {
    public static String append(StringBuilder content, String text, String text2) {
        return content.append(text).append(text2).toString();
    }
}
