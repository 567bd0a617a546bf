/*
 * Builds paths under the app's internal files and cache folders, creating the needed folders
 * before returning a File, and writes text to files. The write methods are static synchronized, so
 * WriteText and writeLog calls within one process do not interleave. Their IOExceptions are
 * printed, never thrown; only forceDelete throws.
 */
package com.syvatix.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's folders on the device and small file helpers.
 */
public class LTFileDirUtils {

    /**
     * Where a downloaded CA archive is kept until it is unpacked.
     */
    public static File getDeviceIDFile(Context context, String fileName) {
        // The folder is created on every call, so the returned file can be written at once.
        File dir = new File(context.getFilesDir(), "LTSDK/DeviceID");
        mkDir(dir.getPath());
        return new File(dir, fileName);
    }

    public static void forceDelete(File file) throws IOException {
        FileUtils.forceDelete(file);
    }

    public static void mkDir(String path) {
        FileUtils.mkDir(path);
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * A downloaded config file, kept under the SDK's config folder at its remote path.
     */
    public static File getConfigFile(Context context, String path) {
        // path is appended without a separator, so it must start with '/': "/a/b.json" gives
        // files/LTSDK/Config/a/b.json.
        File file = new File(context.getFilesDir(), "LTSDK/Config" + path);
        mkDir(file.getParent());
        return file;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static void createNewFile(String path) {
        try {
            // Returns false without an error when the file already exists, and that result is
            // dropped.
            new File(path).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void WriteText(String text, String path, String charset, boolean append) {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException, so
        // it is only printed, like any write failure.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), charset)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one line to the file, making its folder first.
     */
    public static synchronized void writeLog(String file, String dir, String line) {
        // Only dir is created, so file must lie inside it or already have its folder.
        mkDir(dir);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
