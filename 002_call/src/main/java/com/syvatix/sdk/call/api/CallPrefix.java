/*
 * Lombok data holder wrapping a list of user ID strings.
 */
package com.syvatix.sdk.call.api;

import java.util.List;

import lombok.Data;

@Data
public class CallPrefix {
    List<String> userIDs;
}
