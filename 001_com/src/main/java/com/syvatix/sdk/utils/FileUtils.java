/*
 * Recursive copy and delete for files and folders, built on java.io.File and java.nio.file, plus a
 * mkdirs wrapper. forceDelete and deleteDirectory call each other to empty a tree from the bottom
 * up.
 */
package com.syvatix.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Copies a file, or a folder with everything in it, into the target path.
     */
    public static void copyFolderAndFile(Context context, File source, File target) throws IOException {
        if (source.isDirectory()) {
            mkDir(target.getPath());
            // listFiles returns null when the folder cannot be read, and its content is then
            // skipped without an error.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child keeps its name under target: copying folder a, which holds
                    // b/c.txt, into t gives t/b/c.txt.
                    copyFolderAndFile(context, child, new File(target, child.getName()));
                }
            }
        } else {
            mkDir(target.getParent());
            // An existing target file is overwritten. The parent folder is made first because
            // Files.copy does not create folders.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; a missing one is no error.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static void deleteDirectory(File directory) throws IOException {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a folder that is not empty.
                forceDelete(child);
            }
        }
        if (directory.exists() && !directory.delete()) {
            throw new IOException("Unable to delete " + directory);
        }
    }

    public static void mkDir(String path) {
        // A null path, which getParent returns for a bare file name, is ignored. The result of
        // mkdirs is not checked.
        if (path != null) {
            new File(path).mkdirs();
        }
    }
}
