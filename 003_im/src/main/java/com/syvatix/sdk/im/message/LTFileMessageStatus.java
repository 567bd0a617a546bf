/*
 * Tags which phase an LTFileMessageResponse reports; the upload comes before the sent message.
 */
package com.syvatix.sdk.im.message;

/**
 * What a file message result reports: upload progress (STATUS_FILE) or the sent message
 * (STATUS_MESSAGE).
 */
public enum LTFileMessageStatus {
    STATUS_FILE,
    STATUS_MESSAGE
}
