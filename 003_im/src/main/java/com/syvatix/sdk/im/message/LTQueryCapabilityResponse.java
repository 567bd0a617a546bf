/*
 * An IQ answer read by Jackson; the wire key capability is mapped onto capabilityInfo.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.im.queries.LTIQResponse;

import lombok.Getter;

/**
 * The answer to a capability query: the server's capability bit mask.
 */
@Getter
public class LTQueryCapabilityResponse extends LTIQResponse {
    /**
     * The JSON name is pinned here, so renaming the Java field keeps the mapping.
     */
    @JsonProperty("capability")
    private LTCapabilityInfo capabilityInfo;
}
