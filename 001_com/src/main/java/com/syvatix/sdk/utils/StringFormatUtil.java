/*
 * Log helpers that hide or shorten sensitive text before it is written.
 */
package com.syvatix.sdk.utils;

public class StringFormatUtil {

    /**
     * For logs: text with all but its first keepHead and last keepTail characters as '*' (all of
     * it when shorter); null stays null.
     */
    public static String maskString(String text, int keepHead, int keepTail) {
        if (text == null || text.length() <= keepHead + keepTail) {
            // For example, "abc" with keepHead 2 and keepTail 2 gives "***". Line breaks are not
            // matched by ".", so they stay as they are.
            return text == null ? null : text.replaceAll(".", "*");
        }
        StringBuilder out = new StringBuilder(text.substring(0, keepHead));
        // For example, "0912345678" with keepHead 3 and keepTail 2 gives "091", then five stars
        // for indexes 3 to 7, then "78": "091*****78".
        for (int i = keepHead; i < text.length() - keepTail; i++) {
            out.append('*');
        }
        return out.append(text.substring(text.length() - keepTail)).toString();
    }

    /**
     * For logs: text with each value that follows key (up to its closing quote) replaced by
     * "Length: n"; text as it is when full is true.
     */
    public static String convertSpecificContentToLengthInJsonString(String key, String text, boolean full) {
        if (full || text == null) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        int start;
        while ((start = text.indexOf(key, from)) >= 0) {
            int valueStart = start + key.length();
            int end = valueStart;
            while (end < text.length() && text.charAt(end) != '"') {
                // A backslash skips the next character, so an escaped quote does not end the
                // value.
                end += text.charAt(end) == '\\' ? 2 : 1;
            }
            // A trailing backslash can move end one past the text, and the clamp keeps the
            // substring in range.
            end = Math.min(end, text.length());
            // For example, key "data":" in {"data":"ab\"c"} gives {"data":"Length: 5"}, because
            // the escape counts toward the length.
            out.append(text, from, valueStart).append("Length: ").append(end - valueStart);
            from = end;
        }
        return out.append(text.substring(from)).toString();
    }
}
