/*
 * Builds storage actions that upload or delete a user's profile avatar and runs them through the
 * IM user's storage manager. It reports the first storage result as a Pair: a Boolean success flag
 * and a one-item list holding an LTFileTransferResult. Upload, delete and execution each come in
 * two forms. One returns an Observable that the caller must subscribe to; the other subscribes at
 * once and reports through an LTCallbackResultListener. Both forms reach the storage manager
 * through imManager, so that field must be set before they are called. A non-null Uri means upload
 * and a null Uri means delete.
 */
package com.syvatix.sdk.im;

import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.im.message.LTFileTransferResult;
import com.syvatix.sdk.im.message.LTFileType;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.storage.LTStorageAction;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.storage.LTStorageResult;
import com.syvatix.sdk.utils.ExtUtil;
import com.syvatix.sdk.utils.ScheduleWorker;
import com.syvatix.sdk.utils.extensions.StringsKt;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.SneakyThrows;

public class BaseAPI {
    private static final String TAG = "BaseAPI";

    /**
     * Null until assigned. getUserID dereferences it without a check, so every method that needs
     * the storage manager throws NullPointerException while it is null. checkIMManger instead
     * reports the null as an Observable error.
     */
    protected LTIMManager imManager = null;

    public String getUserID(){
        return imManager.getImUser().getUserID();
    }

    /**
     * Runs the actions and maps the emitted result list by reading only its first element, so any
     * further results are dropped. An empty list makes get(0) throw inside map, and RxJava
     * delivers that downstream as onError.
     */
    public static Observable<Pair> executeProfileStorage(
        @NonNull LTStorageManager storageManager, List<LTStorageAction> actions
    ) {
        // Checked before the chain is built, so a null manager throws at call time instead of
        // arriving as an Observable error.
        if (null == storageManager) {
            throw new NullPointerException("storageManager is marked non-null but is null");
        }

        return storageManager
            .execute(actions)
            .map((storageResultList)->{
                ArrayList fileResultList = new ArrayList();
                boolean isSuccess = false;
                LTStorageResult ltStorageResult = storageResultList.get(0);
                // Serializing the storage result with Gson and parsing the JSON as
                // LTFileTransferResult copies each field whose JSON name both classes share;
                // fields that only one side has stay at their defaults.
                LTFileTransferResult result =
                    new Gson().fromJson(
                        new Gson().toJson(ltStorageResult),
                        LTFileTransferResult.class
                    );

                // The type is set to TYPE_FILE whatever the storage result held.
                result.setFileType(LTFileType.TYPE_FILE);
                fileResultList.add(result);

                // Only UPLOAD_DONE and DELETE_DONE count as success. Any other status still
                // returns the converted result, as Pair(false, [result]).
                if( ltStorageResult.getStatus() == LTStorageManager.StorageStatus.UPLOAD_DONE ||
                    ltStorageResult.getStatus() == LTStorageManager.StorageStatus.DELETE_DONE) {
                    isSuccess = true;
                }
                // Raw Pair: first is a Boolean and second the ArrayList, so callers must cast
                // both.
                return new Pair(isSuccess, fileResultList);
            });
    }

    /**
     * The storage manager of this API's user.
     */
    @SneakyThrows
    protected LTStorageManager getStorageManager() {
        // @SneakyThrows lets a checked exception from LTSDK.getStorageManager leave this method
        // without being declared.
        return LTSDK.getInstance().getStorageManager(getUserID());
    }

    public <T> Observable<T> createWriteObservable(@androidx.annotation.NonNull Observable<T> observable) {
        // observeOn moves only downstream delivery onto the custom scheduler; the thread that
        // subscribes and runs the upstream work is unchanged.
        return observable.observeOn(ScheduleWorker.getInstance().getCustomScheduler());
    }

    /**
     * Reads imManager at subscription time, not when this is called, so a value assigned between
     * the two is seen. A null manager gives an error carrying ERROR_IM_MANAGER. Otherwise the
     * manager is emitted once and the stream completes, unless the emitter is already disposed.
     */
    public Observable<LTIMManager> checkIMManger(){
        return createWriteObservable(
            Observable.create(emitter -> {
                if(imManager == null) {
                    emitter.onError(new Throwable(LTIMManager.ERROR_IM_MANAGER));
                }else if(!emitter.isDisposed()){
                    emitter.onNext(imManager);
                    emitter.onComplete();
                }
            })
        );
    }

    /**
     * Example: avatarFileName "u1" with a Uri for an existing "pic.png" uploads the file as
     * filename "u1.png" under remote path "/Juiker/Channel/Profile/u1"; the remote path never
     * carries the extension. A null Uri builds a delete of "u1.jpg" at that same path.
     */
    public Observable<Pair> sendAvatarFile(
        @NonNull String avatarFileName, Uri uri
    ) {
        if (null == avatarFileName) {
            throw new NullPointerException("id is marked non-null but is null");
        }

        // Resolved before the Uri is checked, so even the delete case needs imManager set.
        LTStorageManager ltManager = getStorageManager();
        List<LTStorageAction> actions = new ArrayList<>();
        File file;

        if (uri != null) {
            // A missing local file leaves the action list empty.
            if ((file = new File(uri.getPath())).exists()) {
                String mappingName = avatarFileName + "." + ExtUtil.getExtension(file.getName());

                LTFileInfo fileInfo = LTFileInfo.builder()
                    .fileSize(file.length())
                    .fileContentType(ExtUtil.getMimeType(mappingName))
                    .remoteFilePath("/Juiker/Channel/Profile/" + avatarFileName)
                    .filename(mappingName)
                    .updateTime(System.currentTimeMillis())
                    .build();
                actions.add(LTStorageAction.createUploadFileAction(fileInfo, file, 30));
            }
        } else {
            String mappingName = avatarFileName + ".jpg";

            LTFileInfo fileInfo = LTFileInfo.builder()
                .remoteFilePath("/Juiker/Channel/Profile/" + avatarFileName)
                .filename(mappingName)
                .fileContentType(ExtUtil.getMimeType(mappingName))
                .build();

            actions.add(LTStorageAction.createDeleteFileAction(fileInfo, 30));
        }

        return executeProfileStorage(ltManager, actions);
    }

    /**
     * Validation failures come back as Observable.error with DATA_ERROR and code 6 rather than as
     * thrown exceptions; only null arguments throw.
     */
    public Observable<Pair> deleteAvatarFile(@NonNull String uid, @NonNull LTFileInfo fileInfo) {
        if (null == uid) {
            throw new NullPointerException("id is marked non-null but is null");
        }

        if (null == fileInfo) {
            throw new NullPointerException("fileInfo is marked non-null but is null");
        }

        if (StringsKt.isNullOrEmpty(fileInfo.getFilename())) {
            return Observable.error(new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, 6, "FileInfo is empty"));
        }

        // A plain substring test: uid "u1" accepts "u1.png" but also "u10.png", and rejects
        // "u2.png".
        if (!fileInfo.getFilename().contains(uid)) {
            return Observable.error(new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, 6, "FileInfo not match"));
        }

        List<LTStorageAction> actions = new ArrayList<>();
        LTStorageManager ltManager = getStorageManager();
        // fileInfo is deleted as given, even with no remote path; the callback form sends that
        // case through the avatar delete instead.
        actions.add(LTStorageAction.createDeleteFileAction(fileInfo, 30));
        return executeProfileStorage(ltManager, actions);
    }

    public void sendAvatarFile(
        @NonNull String avatarFileName, Uri uri, LTCallbackResultListener<Pair> callback
    ) {
        // Supplies avatarFileName + ".jpg" as the delete name, which matches the Observable form's
        // null-Uri case.
        sendAvatarFile(avatarFileName, uri, avatarFileName + ".jpg", callback);
    }

    /**
     * A null uri deletes the avatar stored under deleteName.
     */
    private void sendAvatarFile(
        @NonNull String avatarFileName, Uri uri, String deleteName, LTCallbackResultListener<Pair> callback
    ) {
        if (null == avatarFileName) {
            throw new NullPointerException("id is marked non-null but is null");
        }

        LTStorageManager ltManager = getStorageManager();
        List<LTStorageAction> actions = new ArrayList<>();
        File file;
        if (uri != null) {
            // A missing local file leaves the action list empty.
            if ((file = new File(uri.getPath())).exists()) {
                String mappingName = avatarFileName + "." + ExtUtil.getExtension(file.getName());

                LTFileInfo fileInfo = LTFileInfo.builder()
                    .fileSize(file.length())
                    .fileContentType(ExtUtil.getMimeType(mappingName))
                    .remoteFilePath("/Juiker/Channel/Profile/" + avatarFileName)
                    .filename(mappingName)
                    .updateTime(System.currentTimeMillis())
                    .build();

                actions.add(LTStorageAction.createUploadFileAction(fileInfo, file, 30));
            }
        } else {
            // deleteName sets both the filename and the MIME type, while the remote path still
            // comes from avatarFileName. For example, uid "u1" with a stored filename "u1.png"
            // deletes "u1.png" at "/Juiker/Channel/Profile/u1".
            String mappingName = deleteName;

            LTFileInfo fileInfo = LTFileInfo.builder()
                .remoteFilePath("/Juiker/Channel/Profile/" + avatarFileName)
                .filename(mappingName)
                .fileContentType(ExtUtil.getMimeType(mappingName))
                .build();

            actions.add(LTStorageAction.createDeleteFileAction(fileInfo, 30));
        }

        // Subscribes immediately and returns nothing, so the caller cannot cancel the transfer.
        executeProfileStorage(ltManager, actions, callback);
    }

    /**
     * Same checks and error codes as the Observable form, but reported through callback.onError.
     * callback itself is never null-checked, so a null callback throws as soon as it is used.
     */
    public void deleteAvatarFile(@NonNull String uid, @NonNull LTFileInfo fileInfo, LTCallbackResultListener<Pair> callback) {
        if (null == uid) {
            throw new NullPointerException("id is marked non-null but is null");
        }

        if (null == fileInfo) {
            throw new NullPointerException("fileInfo is marked non-null but is null");
        }

        if (StringsKt.isNullOrEmpty(fileInfo.getFilename())) {
            callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, 6, "FileInfo is empty"));
            return;
        }

        if (!fileInfo.getFilename().contains(uid)) {
            callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, 6, "FileInfo not match"));
            return;
        }

        // An LTFileInfo made from a profile image ID has no remote path: the null-Uri form deletes
        // the avatar, under its own name, where sendAvatarFile put it.
        if (fileInfo.getRemoteFilePath() == null) {
            sendAvatarFile(uid, null, fileInfo.getFilename(), callback);
            return;
        }

        List<LTStorageAction> actions = new ArrayList<>();

        LTStorageManager ltManager = getStorageManager();
        actions.add(LTStorageAction.createDeleteFileAction(fileInfo, 30));

        executeProfileStorage(ltManager, actions, callback);
    }

    /**
     * Subscribes at once. The callback receives the same Pair as the Observable form, from inside
     * map, or the error of a failed storage step.
     */
    public void executeProfileStorage(
        @NonNull LTStorageManager storageManager, List<LTStorageAction> actions, LTCallbackResultListener<Pair> callback
    ) {
        if (null == storageManager) {
            throw new NullPointerException("storageManager is marked non-null but is null");
        }

        // callback.onResult runs inside map, on whatever thread execute emits on, once per emitted
        // result list. If onResult throws, map turns that into an error, and the callback then
        // also gets onError. Errors from execute or map are converted by
        // LTErrorInfo.getIMException before reaching onError. The Disposable returned by subscribe
        // is dropped.
        storageManager
            .execute(actions)
            .map((storageResultList)->{
                ArrayList fileResultList = new ArrayList();
                boolean isSuccess = false;
                LTStorageResult ltStorageResult = storageResultList.get(0);
                LTFileTransferResult result =
                    new Gson().fromJson(new Gson().toJson(ltStorageResult), LTFileTransferResult.class);

                result.setFileType(LTFileType.TYPE_FILE);
                fileResultList.add(result);

                if (ltStorageResult.getStatus() == LTStorageManager.StorageStatus.UPLOAD_DONE ||
                    ltStorageResult.getStatus() == LTStorageManager.StorageStatus.DELETE_DONE)
                {
                    isSuccess = true;
                    callback.onResult(new Pair(true, fileResultList));
                }else{
                    callback.onResult(new Pair(false, fileResultList));
                }

                if (ltStorageResult.getStatus() == LTStorageManager.StorageStatus.UPLOAD_DONE ||
                    ltStorageResult.getStatus() == LTStorageManager.StorageStatus.DELETE_DONE)
                {
                    isSuccess = true;
                }
                return new Pair(isSuccess, fileResultList);
            }).subscribe(pair -> { }, throwable -> callback.onError(LTErrorInfo.getIMException(throwable)));
    }
}
