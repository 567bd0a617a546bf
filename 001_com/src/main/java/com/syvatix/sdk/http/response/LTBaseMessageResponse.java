/*
 * Carries the transaction ID; SuperBuilder lets subclass builders set it, beside the no-argument
 * and all-argument constructors.
 */
package com.syvatix.sdk.http.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Base of the messages that reach the managers as push or relayed payloads.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class LTBaseMessageResponse {
    private String transID;
}
