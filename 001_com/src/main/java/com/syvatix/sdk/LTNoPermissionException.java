/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.syvatix.sdk;

/**
 * Thrown when the credentials or the user record do not allow the requested manager.
 */
public class LTNoPermissionException extends Exception {

    public LTNoPermissionException(String errorMessage) {
        super(errorMessage);
    }
}
