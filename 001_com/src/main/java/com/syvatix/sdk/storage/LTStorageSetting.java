/*
 * Maps an action type number to a storage API path: 2 and 4 give download and 5 gives delete.
 * Every other value, negative ones included, gives upload.
 */
package com.syvatix.sdk.storage;

/**
 * Paths of the storage API, relative to the user's storage API server.
 */
public class LTStorageSetting {

    public static String getApiUrl(int actionType) {
        switch (actionType) {
            case 2:
            case 4:
                return "storage/link/download";
            case 5:
                return "storage/link/delete";
            default:
                return "storage/link/upload";
        }
    }
}
