/*
 * A mutable pair of counters for one streamed recall; isComplete ignores the response it is given
 * and compares only the counters.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.StreamingComplete;

/**
 * A recall's streamed answer is complete once as many recalled messages have come as the total:
 * the number of msgIDs asked for, replaced by the length of the server's first list.
 */
class RecallMessagesComplete implements StreamingComplete<LTRecallMessagesResponse> {

    private int totalCount;
    private int count;

    RecallMessagesComplete(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void increaseCount() {
        count++;
    }

    /**
     * The check uses >=, so messages beyond the total still count as complete, and a total of 0 is
     * complete at once; for example, with totalCount 2, two increaseCount calls give 2 >= 2.
     */
    @Override
    public boolean isComplete(LTRecallMessagesResponse response) {
        return count >= totalCount;
    }
}
