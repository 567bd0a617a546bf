/*
 * Appends the manager's IM user ID and then the text to the builder, and returns that same
 * builder.
 */
package com.syvatix.sdk.im;

public abstract class IMUserIdAppender {
    public static StringBuilder appendUserId(LTIMManager imManager, StringBuilder content, String text) {
        return content.append(imManager.getIMUserID()).append(text);
    }
}
