/*
 * Derives a lower-cased file extension from a path and maps it to a MIME type. A few extensions
 * are fixed before Android's MimeTypeMap is asked, and text/plain is the default after it.
 */
package com.syvatix.sdk.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.util.Locale;

public class ExtUtil {

    private static class LazyHolder {
        private static final ExtUtil instance = new ExtUtil();
    }

    public static ExtUtil getInstance() {
        return LazyHolder.instance;
    }

    public static String getExtension(String fullpath) {
        if (TextUtils.isEmpty(fullpath)) {
            return "";
        }

        // Takes the text after the last "." and lower-cases it. With no dot, lastIndexOf gives -1
        // and the whole path is returned, so "README" gives "readme".
        return fullpath.substring(fullpath.lastIndexOf(".") + 1, fullpath.length()).toLowerCase(Locale.US);
    }

    public static String getMimeType(String path) {
        String mimeType;
        String ext = ExtUtil.getExtension(path);
        // These extensions are fixed before the system table is consulted, so the table's answer
        // for them is never used.
        if (ext.contentEquals("con") || ext.contentEquals("coo") || ext.contentEquals("db")) {
            return "text/plain";
        } else if (ext.contentEquals("tiff") || ext.contentEquals("tif")) {
            return "image/tiff";
        }

        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // Any extension the system table does not know ends as text/plain, so the method never
        // returns null.
        if (Strings.isNullOrEmpty(mimeType)) {
            if (ext.contentEquals("aac")) {
                mimeType = "audio/aac";
            } else if (ext.contentEquals("json")) {
                mimeType = "application/json";
            } else if (ext.contentEquals("log")) {
                mimeType = "text/plain";
            } else {
                mimeType = "text/plain";
            }
        }
        return mimeType;
    }
}
