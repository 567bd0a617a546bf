/*
 * Null-or-empty test. Text made only of spaces counts as not empty.
 */
package com.syvatix.sdk.utils.extensions;

/**
 * String helpers, named as the Kotlin file facade that the modules call.
 */
public class StringsKt {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
