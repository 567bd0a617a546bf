package com.syvatix.sdk.im.message

/**
 * The value is the integer code for each sort order.
 */
enum class LTMessageSortType(var value: Int) {
    /**
     * Sort by last message's time
     */
    SORT_LAST_MESSAGE_TIME(1),

    /**
     * Sort by last unread message's time
     */
    SORT_UNREAD_MESSAGE_TIME(2);
}
