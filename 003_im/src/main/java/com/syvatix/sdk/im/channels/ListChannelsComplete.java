/*
 * Decides when a streamed channel-list query has finished, using only the batch numbers carried in
 * each response; one lazily created shared instance serves every caller and keeps no count state.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.StreamingComplete;
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse;

class ListChannelsComplete implements StreamingComplete<LTQueryChannelsResponse> {

    private static ListChannelsComplete instance;
    public static ListChannelsComplete getInstance(){
        if(instance == null){
            instance = new ListChannelsComplete();
        }
        return instance;
    }

    /**
     * Counting calls do nothing; completion depends only on the packet given to isComplete.
     */
    @Override
    public void setTotalCount(int totalCount) {

    }

    @Override
    public void increaseCount() {

    }

    @Override
    public boolean isComplete(LTQueryChannelsResponse packet) {
        // Complete when batchTotal is 0 or batchNo reaches batchTotal; e.g. a total of 3 completes
        // only at batchNo 3, while a negative total never completes.
        return (packet.getBatchTotal() == 0) || ((packet.getBatchTotal() > 0) && (packet.getBatchNo() == packet.getBatchTotal()));
    }
}
