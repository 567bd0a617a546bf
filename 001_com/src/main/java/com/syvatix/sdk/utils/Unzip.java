/*
 * Extracts zip archives to disk, and every write target is first checked by validateFilename so
 * that it stays under the destination directory. unzip scans an archive file for one named entry
 * and copies it out, with caps on entry count and bytes. unZipFile streams every entry of an input
 * stream into a directory tree. unZipPasswordFile wraps a stream in ZipDecryptInputStream and
 * hands it to unZipFile with the app's internal files directory as the target.
 */
package com.syvatix.sdk.utils;

import android.content.Context;

import com.alutam.ziputils.ZipDecryptInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

    private static final String TAG = Unzip.class.getSimpleName();

    /**
     * Copy buffer size, also used as the headroom in unzip's size check.
     */
    private static final int BUFFER = 512;
    /**
     * 100 MiB, or 104,857,600 bytes, which is the most unzip will write.
     */
    private static final long TOO_BIG = 1024 * 1024 * 100;
    /**
     * Number of entries unzip may pass over before it aborts.
     */
    private static final int TOO_MANY = 1024;


    /**
     * Both paths are made canonical so that ".." segments and symbolic links are resolved before
     * the prefix test. The result is an absolute path for the caller to write to, and rejection
     * throws the unchecked IllegalStateException, not IOException.
     */
    public static String validateFilename(String filename, String intendedDir) throws IOException {
        File f = new File(filename);
        String canonicalPath = f.getCanonicalPath();

        File iD = new File(intendedDir);
        String canonicalID = iD.getCanonicalPath();

        // The trailing separator stops sibling folders from matching: with intendedDir /data/out,
        // the path /data/outside/x fails because it does not start with /data/out/.
        String canonicalBase = canonicalID.endsWith(File.separator) ? canonicalID : canonicalID + File.separator;

        if (canonicalPath.equals(canonicalID) || canonicalPath.startsWith(canonicalBase) || canonicalPath.startsWith("__MACOSX") || canonicalPath.startsWith(".DS_STORE")) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    public static void unZipPasswordFile(Context context, InputStream is) throws IOException {
        // The password is the result of messageDecode on a fixed string; the entries are written
        // under the app's files directory.
        ZipDecryptInputStream zdis = new ZipDecryptInputStream(is, MessageEncryptUtil.messageDecode("fyQwREis4jFLUuoVjMcbNJbyj95eK790VAVaH4/zYos="));

        String outputFileDirectory = context.getFilesDir().getAbsolutePath();
        unZipFile(context, zdis, outputFileDirectory);

    }

    /**
     * Scans the entries in order until one name equals inZipFilePath exactly, writes that entry
     * and returns. If no entry matches, the loop ends and nothing is written.
     */
    public static final void unzip(String zipFilePath, String inZipFilePath, String destDirectory) throws IOException {
        FileInputStream fis = new FileInputStream(zipFilePath);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        ZipEntry entry;
        int entries = 0;
        long total = 0;
        try {
            while ((entry = zis.getNextEntry()) != null) {
                LTLog.d(TAG, "Extracting: " + entry);
                int count;
                byte[] data = new byte[BUFFER];
                // Every entry is validated, including the ones that will be skipped, so any entry
                // whose path leaves destDirectory aborts the whole scan.
                String filePath = validateFilename(destDirectory + File.separator + entry.getName(), destDirectory);
                if (entry.isDirectory()) {
                    LTLog.d(TAG, "Creating directory " + filePath);
                    new File(filePath).mkdir();
                    continue;
                } else {

                    if (!entry.isDirectory() && inZipFilePath.equals(entry.getName())) {
                        LTLog.d(TAG, "filePath = " + filePath);
                        // Keeps only the file name, flattening the entry's folders:
                        // lib/abi/libfoo.so becomes destDirectory/libfoo.so.
                        int index = filePath.lastIndexOf(File.separator);
                        if (index > -1) {
                            filePath = filePath.substring(index + 1, filePath.length());
                        }
                        filePath = destDirectory + File.separator + filePath;

                        FileOutputStream fos = new FileOutputStream(filePath);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

                        // The loop stops once one more full buffer would pass TOO_BIG, and the
                        // file ends at that point without an exception.
                        while (total + BUFFER <= TOO_BIG && (count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                            total += count;
                        }
                        dest.flush();
                        dest.close();
                        // Returning inside the try still runs the finally block, which closes the
                        // archive stream.
                        return;
                    }
                }
                zis.closeEntry();
                entries++;

                // Only non-matching file entries reach this count, because directories continue
                // earlier and a match returns.
                if (entries > TOO_MANY) {
                    throw new IllegalStateException("Too many files to unzip.");
                }

                if (total + BUFFER > TOO_BIG) {
                    throw new IllegalStateException("File being unzipped is too big.");
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Opens the file and delegates to the stream overload, which consumes the stream.
     */
    public static void unZipFile(Context context, File file, String outputFileDirectory) throws IOException {

        FileInputStream is = new FileInputStream(file);
        unZipFile(context, is, outputFileDirectory);
    }

    /**
     * Writes every non-hidden entry under outputFileDirectory and keeps the archive's folder
     * layout; this path has no size or count cap.
     */
    public static void unZipFile(Context context, InputStream is, String outputFileDirectory) throws IOException {
        int count;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze = null;

        FileUtils.mkDir(outputFileDirectory);

        try {
            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();

                // Skips macOS metadata and every name beginning with a dot.
                if (name.startsWith("__MACOSX") || name.startsWith("/__MACOSX") || name.startsWith(".DS_STORE") || name.startsWith(".")) {
                    continue;
                }

                // The check runs before mkdirs, so directory entries cannot create folders outside
                // the target either.
                File f = new File(validateFilename(outputFileDirectory + "/" + name, outputFileDirectory));

                if (ze.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                byte[] buffer = new byte[BUFFER];
                String outputPath = validateFilename(outputFileDirectory + "/" + name, outputFileDirectory);
                FileOutputStream fo = new FileOutputStream(outputPath);
                BufferedOutputStream dest = new BufferedOutputStream(fo, BUFFER);

                // ZipInputStream.read returns -1 at the end of the current entry, which ends the
                // copy for that entry only.
                while ((count = zis.read(buffer)) > 0) {
                    dest.write(buffer, 0, count);
                }
                dest.flush();
                dest.close();
                fo.close();

                zis.closeEntry();
            }
            zis.close();
        } catch (FileNotFoundException e) {
            // ze is null when the failure happens before the first entry is read; otherwise the
            // partly written file of the current entry is deleted before the exception is
            // rethrown.
            LTLog.i(TAG, "unZipPasswordFile FileNotFoundException ze.getName() " + (ze == null ? null : ze.getName()) + " messgae=" + e.getMessage());
            File f = ze == null ? null : new File(outputFileDirectory + "/" + ze.getName());
            if (f != null && f.exists()) {
                f.delete();
            }
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            LTLog.i(TAG, "unZipPasswordFile IOException ze.getName() " + (ze == null ? null : ze.getName()) + " messgae=" + e.getMessage());
            e.printStackTrace();
            File f = ze == null ? null : new File(outputFileDirectory + "/" + ze.getName());
            if (f != null && f.exists()) {
                f.delete();
            }
            throw e;
        }
    }
}
