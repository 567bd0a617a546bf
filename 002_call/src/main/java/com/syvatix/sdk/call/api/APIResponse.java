/*
 * Jackson-deserialized response carrying a status string and a UNIQ_ID value, both bound by name
 * through the constructor's JSON properties.
 */
package com.syvatix.sdk.call.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.http.response.LTResponse;

import lombok.Data;

@Data
public class APIResponse extends LTResponse {

    String status;

    /**
     * Keeps the upper-case JSON key for serialization, matching the constructor's binding.
     */
    @JsonProperty(value = "UNIQ_ID")
    String UNIQ_ID;

    public APIResponse(@JsonProperty(value = "returnCode") int returnCode,
                       @JsonProperty(value = "status") String status,
                       @JsonProperty(value = "UNIQ_ID") String UNIQ_ID) {

        this.status = status;
        this.UNIQ_ID = UNIQ_ID;
    }
}
