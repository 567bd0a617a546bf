/*
 * Checked exception that carries only a message, with no cause and no other state.
 */
package com.syvatix.sdk;

public class LTSDKNoInitializationException extends Exception {

    public LTSDKNoInitializationException(String errorMessage) {
        super(errorMessage);
    }
}
