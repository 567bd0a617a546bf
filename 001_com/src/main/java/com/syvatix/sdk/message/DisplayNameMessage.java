/*
 * Holds one nickname; Lombok adds accessors, equality and a no-argument constructor beside the
 * explicit one.
 */
package com.syvatix.sdk.message;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The display name carried by a call invite; read from a JSON object or from a plain string.
 */
@Data
@NoArgsConstructor
public class DisplayNameMessage {
    private String nickname;

    public DisplayNameMessage(String nickname) {
        this.nickname = nickname;
    }
}
