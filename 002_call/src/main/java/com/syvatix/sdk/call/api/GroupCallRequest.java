/*
 * Body of the group call request. Lombok's @Data generates its accessors, and the explicit JSON
 * name keeps the field serialized exactly as ISRCode.
 */
package com.syvatix.sdk.call.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.http.request.LTRequest;

import java.util.List;

import lombok.Data;

@Data
public class GroupCallRequest extends LTRequest {
    private String caller;
    private String admin;
    private String appChID;
    private String accType;
    private List<String> members;

    @JsonProperty("ISRCode")
    private String ISRCode;
}
