/*
 * Mutable Lombok holder whose nested result type pairs an id with a link.
 */
package com.syvatix.sdk.http.response;

import java.util.List;

import lombok.Data;

/**
 * Answer of a batch link request: one link per action id, in the order of the request.
 */
@Data
public class StorageLinkResponse {
    private List<StorageLinkResult> data;

    @Data
    public static class StorageLinkResult {
        /**
         * Id of the action this link answers, as it was sent in StorageLinkData.
         */
        private String id;
        private String link;
    }
}
