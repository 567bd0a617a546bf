/*
 * Mirrors SDK log messages to logcat when bDebug is on and appends each one as an encoded line to
 * a per-day file in the cache Log/LTCallLog folder. Every log method builds a line with a type
 * marker, timestamp and tag. writeDebugLogToFile then encodes it with the main user's UUID and
 * hands the file append to the shared IO worker. Later, uploadLTCallLog runs on the same worker:
 * it renames each plain day file with an upload time, gzips it and uploads the .gz through the
 * storage manager, deleting it once the upload is done.
 */
package com.syvatix.sdk.call;

import android.os.Build;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.storage.LTStorageAction;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.storage.LTStorageResult;
import com.syvatix.sdk.utils.ExtUtil;
import com.syvatix.sdk.utils.LTFileDirUtils;
import com.syvatix.sdk.utils.MessageEncryptUtil;
import com.syvatix.sdk.utils.ScheduleWorker;
import com.syvatix.sdk.utils.TimeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class LTCallLog {
    private static String TAG = LTCallLog.class.getSimpleName();
    private static String sTag = "LTCallSDK";
    /**
     * Ends in "/", so the upload code appends file names directly; it is worked out once, when the
     * class is first loaded.
     */
    private static String callLogFilePath = LTFileDirUtils.getCacheDir(LTSDK.getContext()) + "/Log/LTCallLog/";
    /**
     * Gates only the logcat output; the file path below runs whatever its value.
     */
    private static boolean bDebug = false;
    /**
     * When true, each line is encoded before writing; writeDebugLogToFile adds text to the file
     * only in this mode.
     */
    private static boolean bEncryptLog = true;

    /**
     * Refreshed from the main user's UUID on every write, so lines written under different logins
     * are encoded with different keys.
     */
    private static String encryptKey = null;

    /**
     * The holder class is initialized on the first getInstance call, so the JVM class-init rules
     * create the single instance lazily and once.
     */
    private static class LazyHolder{
        private static final LTCallLog instance = new LTCallLog();
    }

    public static LTCallLog getInstance(){
        return LazyHolder.instance;
    }

    /**
     * The one-argument forms log under sTag; the two-argument forms below use the given tag for
     * both logcat and the file line.
     */
    public static void d(String msg){
        if(bDebug){
            android.util.Log.d(sTag,msg);
        }
        publishLog(sTag, msg);
    }
    public static void i(String msg){
        if(bDebug){
            android.util.Log.i(sTag,msg);
        }
        publishLog(sTag, msg);
    }

    public static void v(String msg){
        if(bDebug){
            android.util.Log.v(sTag,msg);
        }
        publishLog(sTag, msg);
    }

    public static void w(String msg){
        if(bDebug){
            android.util.Log.w(sTag,msg);
        }
        publishLog(sTag, msg);
    }

    public static void e(String msg){
        if(bDebug){
            android.util.Log.e(sTag,msg);
        }
        publishLog(sTag, msg);
    }

    public static void d(String tag, String msg){
        if(bDebug){
            android.util.Log.d(tag,msg);
        }
        publishLog(tag, msg);
    }
    public static void i(String tag, String msg){
        if(bDebug){
            android.util.Log.i(tag,msg);
        }
        publishLog(tag, msg);
    }

    /**
     * Unlike the other levels, this one never calls publishLog, so tagged verbose messages reach
     * only logcat, and only when bDebug is set.
     */
    public static void v(String tag, String msg){
        if(bDebug){
            android.util.Log.v(tag,msg);
        }
    }

    public static void w(String tag, String msg){
        if(bDebug){
            android.util.Log.w(tag,msg);
        }
        publishLog(tag, msg);
    }

    public static void e(String tag, String msg){
        if(bDebug){
            android.util.Log.e(tag,msg);
        }
        publishLog(tag, msg);
    }

    /**
     * The file line is written under this class's TAG rather than the given tag, with the
     * exception text and one stack frame per line appended after the message.
     */
    public static void e(String tag, String msg,Exception e){
        if(bDebug){
            android.util.Log.e(tag,msg, e);
        }
        String stackTraceBuffer = "\n";
        StackTraceElement[]  stackTraceElements = e.getStackTrace();
        for(StackTraceElement element : stackTraceElements) {
            stackTraceBuffer += element + "\n";
        }
        publishLog(TAG, msg + " : " + e.toString() + " :" + stackTraceBuffer);
    }
    public static void e(String tag, String msg,LinkageError e){
        if(bDebug){
            android.util.Log.e(tag,msg, e);
        }
        String stackTraceBuffer = "\n";
        StackTraceElement[]  stackTraceElements = e.getStackTrace();
        for(StackTraceElement element : stackTraceElements) {
            stackTraceBuffer += element + "\n";
        }
        publishLog(TAG, msg + " : " + e.toString() + " :" + stackTraceBuffer);
    }
    public static void e(Exception e, String msg){
        if(bDebug){
            android.util.Log.e(e.getMessage(),msg);
        }
        String stackTraceBuffer = "\n";
        StackTraceElement[]  stackTraceElements = e.getStackTrace();
        for(StackTraceElement element : stackTraceElements) {
            stackTraceBuffer += element + "\n";
        }
        publishLog(sTag, msg + " : " + e.toString() + " :" + stackTraceBuffer);
    }
    /**
     * Writes a [VC] line of the form [VC]_time_callID_event_message, distinct from the [VL] lines
     * written by the level methods.
     */
    public static void event(String callID, String event, String message){

        if(bDebug){
            android.util.Log.d(callID,event + "_" + message);
        }
        publishEventLog(callID, event, message);
    }

    /**
     * Produces "[VL]_<formatted time>_<tag>_<msg>"; the time is taken when the log call is made,
     * not when the file write runs.
     */
    private static void publishLog(String tag, String msg) {
        StringBuilder newLine = new StringBuilder();
        newLine.append("[VL]");
        newLine.append("_");
        newLine.append(TimeUtils.getInstance().getStringFormat(System.currentTimeMillis()));
        newLine.append("_");
        newLine.append(tag);
        newLine.append("_");

        newLine.append(msg);
        writeDebugLogToFile(newLine);
    }

    private static void publishEventLog(String callID, String event, String message) {
        StringBuilder newLine = new StringBuilder();
        newLine.append("[VC]");
        newLine.append("_");

        newLine.append(TimeUtils.getInstance().getStringFormat(System.currentTimeMillis()));
        newLine.append("_");
        newLine.append(callID);
        newLine.append("_");
        newLine.append(event);
        newLine.append("_");

        newLine.append(message);
        writeDebugLogToFile(newLine);
    }

    private static void writeDebugLogToFile(StringBuilder log){
        StringBuilder opString = new StringBuilder();;

        // If the main user UUID is null or empty, as before login, opString stays empty and the
        // scheduled task only makes sure the day's file exists.
        if (bEncryptLog) {
            encryptKey = LTSDK.getMainUserUUID();
            if (Strings.isNullOrEmpty(encryptKey)) {
                // no encryption key before login, so nothing is written
            } else {
                opString.append(MessageEncryptUtil.messageEncodeV3(log.toString(), encryptKey));
                opString.append("\n");
            }
        }

        // The date and file name are computed on the calling thread, giving
        // LTSDKCallLog_yyyyMMdd_device.log, so a line logged just before midnight goes to that
        // day's file.
        String date = TimeUtils.getInstance().getStringFormat(System.currentTimeMillis(), "yyyyMMdd");
        String fileName = callLogFilePath + "/" + "LTSDKCallLog" + "_" + date + "_" + Build.DEVICE + ".log";

        // File creation and the append run on the shared IO worker, off the calling thread; the
        // already-built opString is captured and read there.
        ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
            @Override
            public void run() {
                if (!LTFileDirUtils.exists(fileName)) {
                    LTFileDirUtils.mkDir(callLogFilePath);
                    LTFileDirUtils.createNewFile(fileName);
                }
                LTFileDirUtils.WriteText(opString.toString(), fileName, "utf8", true);
            }
        });

    }

    public static  void uploadLTCallLog() {
        ScheduleWorker.getInstance().getIOWorker().schedule(new Runnable() {
            @Override
            public void run() {
                uploadLTCallLogInternal();
            }
        });
    }

    /**
     * Synchronized on the class, so two queued uploads never rename or compress the same files at
     * once.
     */
    private static synchronized void uploadLTCallLogInternal() {

        try {

            File directory = new File(callLogFilePath);
            String[] existedLogFileName = directory.list();

            for (String logFileName : existedLogFileName) {
                // Files already gzipped by an earlier run, such as ones whose upload did not
                // finish, are uploaded again as they are.
                if (logFileName.contains(".gz")) {
                    doUploadCallLogFile(callLogFilePath, logFileName);
                }

                else {
                    // Rename plain text file, then gzip and upload it
                    String date = logFileName.split("_")[1];
                    // For a name like LTSDKCallLog_yyyyMMdd_device.log, split("_")[1] gives the
                    // yyyyMMdd part, and the new name inserts the upload time:
                    // LTSDKCallLog_yyyyMMdd_HHmmss_device.log.
                    String uploadTime = TimeUtils.getInstance().getStringFormat(System.currentTimeMillis(), "HHmmss");
                    String dstFileName = "LTSDKCallLog" + "_" + date + "_" + uploadTime + "_" + Build.DEVICE + ".log";

                    // Renaming moves the day file aside, so lines logged meanwhile start a new
                    // file under the original name instead of joining the one being compressed.
                    boolean success = new File(callLogFilePath + logFileName).renameTo(new File(callLogFilePath + dstFileName));
                    if (success) {
                        // delete original file
                        File oriFile = new File(callLogFilePath + logFileName);
                        oriFile.delete();

                        doGZandUploadCallLogFile(callLogFilePath, dstFileName);
                    } else {
                        LTCallLog.d(TAG, "rename " + logFileName + " to " + dstFileName + " fail");
                    }
                }
            }

        } catch(Exception err) {
            // Any exception in the scan, such as a file name without an underscore, ends the whole
            // run and is only logged.
            LTCallLog.e(TAG, "uploadLTCallLogInternal err:" + err.toString());
        }

    }

    /**
     * Compresses a plain file to name.gz first, then uploads that; a name that already contains
     * ".gz" goes straight to upload.
     */
    private static void doGZandUploadCallLogFile(String filePath, String logFileName) {
        if (!logFileName.contains(".gz")) {
            doGZ(filePath, logFileName);
            doUploadCallLogFile(filePath, logFileName + ".gz");
        } else {
            doUploadCallLogFile(filePath, logFileName);
        }
    }

    private static void doGZ(String filePath, String logFileName) {
        if (logFileName.contains("log.gz")) {
            LTCallLog.d(TAG, "doGZ: do not gz .gz file again " + logFileName);
            return;
        }

        String gzFileName = logFileName + ".gz";
        try {

            FileInputStream inputStream = new FileInputStream(filePath + logFileName);
            ByteSource byteSource = new ByteSource() {
                @Override
                public InputStream openStream() throws IOException {
                    return inputStream;
                }
            };
            String rawString = byteSource.asCharSource(Charsets.UTF_8).read();

            ByteArrayOutputStream gzData = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(gzData);
            gzip.write(rawString.getBytes("UTF-8"));
            // Closing the gzip stream finishes the deflater and writes the GZIP trailer into
            // gzData; writing gzData out before this would give an incomplete archive.
            gzip.close();

            LTCallLog.d(TAG, "gzip stream: " + filePath + gzFileName);
            OutputStream outputStream = new FileOutputStream(filePath + gzFileName);
            try {
                gzData.writeTo(outputStream);
            } finally {
                outputStream.close();
            }

            // Delete origin log file.
            File logfile = new File(filePath + logFileName);
            // The plain file is deleted only after the .gz file has been written; on an
            // IOException it stays for the next run.
            logfile.delete();

        } catch (IOException err) {
            LTCallLog.e(TAG, "gzip compress error." + err.toString());
        }
    }

    /**
     * Accepts only names containing "log.gz" whose file exists; the upload target folder is keyed
     * by the main user ID from the SDK.
     */
    private static void doUploadCallLogFile(String filePath, String gzFileName) {
        if (!gzFileName.contains("log.gz")) {
            LTCallLog.d(TAG, "doUploadCallLogFile: do not upload raw log " + gzFileName);
            return;
        }
        try {

            File gzfile = new File(filePath + gzFileName);
            if ((gzfile == null) || !gzfile.exists()) {
                return;
            }

            String userID;
            LTSDK sdk = LTSDK.getInstance();
            userID = sdk.getMainUserID();

            // Upload log file
            LTStorageManager strMan = (LTStorageManager) sdk.getStorageManager(userID);
            LTStorageAction logFileAction = LTStorageAction.createUploadFileAction(
                    "/Juiker/Log/Call/" + userID,
                    gzFileName,
                    ExtUtil.getMimeType(gzfile.getPath()),
                    gzfile,
                    "jk-voice-log",
                    30);

            LTCallLog.i(TAG, "LTStorageAction: " + logFileAction.toString());

            List<LTStorageAction> storageActions = new ArrayList<>();
            storageActions.add(logFileAction);
            // The storage manager's Observable delivers the results; this subscriber deletes the
            // local file only when the first result reports UPLOAD_DONE.
            strMan.execute(storageActions).subscribe(new Observer<List<LTStorageResult>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }
                @Override
                public void onNext(List<LTStorageResult> results) {
                    if(results.get(0).getStatus() == LTStorageManager.StorageStatus.UPLOAD_DONE){
                        // delete log.gz
                        gzfile.delete();
                        LTCallLog.d(TAG, "UPLOAD_DONE delete " + filePath + gzFileName);
                    }
                }
                @Override
                public void onError(Throwable e) {
                    String errMessage = e.getMessage();
                    LTCallLog.i(TAG, "e: " + errMessage);
                    // An error whose message contains "403" also removes the file, so it is not
                    // retried; other errors leave it for the next upload run.
                    if (errMessage != null && errMessage.contains("403")) {
                        gzfile.delete();
                        LTCallLog.i(TAG, "403 error delete: " + filePath + gzFileName);
                    }
                }
                @Override
                public void onComplete() {

                }
            });

        } catch(Exception err) {
            // Errors here, such as an uninitialized SDK, are logged, and the .gz file stays in the
            // folder.
            LTCallLog.e(TAG, "upload file error." + err.toString());
        }
    }

}
