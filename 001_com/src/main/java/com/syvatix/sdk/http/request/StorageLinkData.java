/*
 * Each action's id in the list is what pairs it with its link in StorageLinkResponse.
 */
package com.syvatix.sdk.http.request;

import com.syvatix.sdk.storage.LTStorageAction;

import java.util.List;

import lombok.Data;

/**
 * Body of a batch link request: {"data":[action, ...]}.
 */
@Data
public class StorageLinkData {
    private List<LTStorageAction> data;
}
