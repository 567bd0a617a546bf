package com.syvatix.sdk.init;

import android.content.Context;

import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.utils.FileUtils;
import com.syvatix.sdk.utils.LTLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import org.apache.maven.artifact.versioning.ComparableVersion;

public class LTVersionUpdateHelper {
    private static final String TAG = LTVersionUpdateHelper.class.getSimpleName();


    public static LTVersionUpdateHelper getInstance() {
        return LTVersionUpdateHelper.LazyHolder.instance;
    }

    private Observable<Boolean> versionUpdateCheck(ComparableVersion beforeVersion, ComparableVersion newVersion) {
        return Observable.create(emitter -> {
            LTLog.i(TAG, "LTSDK doUpdate beforeVersion= " + beforeVersion.toString() + " newVersion= " + newVersion.toString());
            // Uses equality, not ordering, so a stored version newer than 5.2.2 also triggers
            // doUpdate.
            boolean update = !beforeVersion.equals(newVersion);
            emitter.onNext(update);
            emitter.onComplete();
        });
    }

    public Observable<Boolean> update(Context context) {
        // The stored version is read when update is called, not when the result is subscribed to.
        ComparableVersion beforeVersion = new ComparableVersion(LTSetting.getInstance().getVersion());
        ComparableVersion newVersion = new ComparableVersion("5.2.2");
        return versionUpdateCheck(beforeVersion, newVersion)
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return doUpdate(context, beforeVersion, newVersion);
                        }
                        // When the versions already match, emits true without touching files or
                        // settings.
                        return Observable.just(true);
                    }
                });
    }

    private Observable<Boolean> doUpdate(Context context, ComparableVersion beforeVersion, ComparableVersion newVersion) {
        LTLog.i(TAG, "doUpdate");
        return Observable.create(emitter -> {
            if (beforeVersion.compareTo(new ComparableVersion("5.1.5.5")) == -1) {
                updateLTSDKFolder(context);
            }


            // The version is recorded after the migration attempt, so a later update call sees
            // matching versions and does nothing.
            LTSetting.getInstance().setVersion(newVersion.toString());
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    private void updateLTSDKFolder(Context context) {
        LTLog.i(TAG, "updateLTSDKFolder");
        //Change SDK folder name from (filesDir/JKSDK) to (filesDir/LTSDK)
        File baseDir = context.getFilesDir();

        File oldCAPath = new File(baseDir, File.separator + "JKSDK/CA");
        File newCAPath = new File(baseDir, File.separator + "LTSDK/CA");
        if (oldCAPath.exists()) {

            try {
                // Copies before deleting, so the old files are removed only after the copy returns
                // without an IOException.
                FileUtils.copyFolderAndFile(context, oldCAPath, newCAPath);

                File deletePath = new File(baseDir, File.separator + "JKSDK/CA");
                FileUtils.forceDelete(deletePath);
                FileUtils.deleteDirectory(deletePath);
                deletePath.delete();

                deletePath = new File(baseDir, File.separator + "JKSDK");
                // File.delete removes a directory only when it is empty, so the old parent stays
                // if it holds anything besides CA.
                deletePath.delete();

            } catch (IOException e) {
                // The exception is logged and swallowed, so doUpdate still records the new version
                // even if the move failed.
                e.printStackTrace();
                LTLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Uses the same lazy holder singleton as LTCredentialManager.
     */
    private static class LazyHolder {
        private static final LTVersionUpdateHelper instance = new LTVersionUpdateHelper();
    }
}
