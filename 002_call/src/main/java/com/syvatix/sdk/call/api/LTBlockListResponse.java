/*
 * Block-list result built by parseBlockListResponse, which always sets userIDs to a list.
 */
package com.syvatix.sdk.call.api;

import java.util.ArrayList;

import lombok.Data;

@Data
public class LTBlockListResponse {
    private int returnCode;
    private ArrayList<String> userIDs;
}
