/*
 * A mutable holder for one tagged userID; the field is package-private, but @Data gives it public
 * accessors.
 */
package com.syvatix.sdk.im.message;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user tagged in a text message.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LTTagUser {
    String userID;
}
