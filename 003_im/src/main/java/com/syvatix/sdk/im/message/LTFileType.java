/*
 * Lets one file message report its file and thumbnail uploads separately.
 */
package com.syvatix.sdk.im.message;

/**
 * Which part of a file message a transfer result is about.
 */
public enum LTFileType {
    TYPE_FILE,
    TYPE_THUMBNAIL
}
