/*
 * Response extending LTResponse that carries a chID, a markTS, a count and a list of CDRMessage
 * entries.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.response.LTResponse;

import java.util.ArrayList;

import lombok.Data;

@Data
public class CDRResponse extends LTResponse {
    private String chID;
    private long markTS;
    /**
     * Set on its own, with no tie to the list's size.
     */
    private int count;
    private ArrayList<CDRMessage> messages;
}
