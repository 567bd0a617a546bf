/*
 * Runs batches of storage actions against a remote file service as RxJava streams: fetching links,
 * uploading, downloading and deleting files. execute records each action by id, waits in
 * checkProcess until fewer than five batches are counted as running, and then sends the batch to
 * the handler for its first action's type. Upload and download first request links, then look up
 * each result's file and content type from the shared action map by result id. They merge a
 * progress stream, registered by link on a shared HTTP helper, with the transfer itself. When the
 * batch ends, its slot is freed and its actions are dropped from the map. HTTP helpers, the token
 * manager and the storage domain are built lazily from the current user, and updateUser refreshes
 * only the ones already built.
 */
package com.syvatix.sdk.storage;

import android.content.Context;
import android.net.NetworkInfo;

import com.google.common.base.Strings;
import com.syvatix.sdk.http.DownloadFileHttpClientHelper;
import com.syvatix.sdk.http.FileHttpClientHelper;
import com.syvatix.sdk.http.StorageHttpClientHelper;
import com.syvatix.sdk.http.UploadFileHttpClientHelper;
import com.syvatix.sdk.http.manager.AccessTokenManager;
import com.syvatix.sdk.http.manager.LTCAManager;
import com.syvatix.sdk.http.manager.SyncConfigBase;
import com.syvatix.sdk.http.request.StorageLinkData;
import com.syvatix.sdk.http.response.StorageLinkResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.manager.ManagerListener;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.LTFileDirUtils;
import com.syvatix.sdk.utils.LTLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NonNull;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LTStorageManager extends AbstractManager {
    private static final String TAG = LTStorageManager.class.getSimpleName();
    /**
     * Number of batches checkProcess admits at once; a sixth batch keeps polling until one of them
     * is released.
     */
    private static final int MAX_PROCESS_COUNT = 5;
    private UserEntity user;
    private Context context;
    /**
     * Raised by checkProcess when a batch is admitted and lowered by releaseProcess when it
     * completes, errors or is disposed.
     */
    private AtomicInteger processCount = new AtomicInteger(0);
    private Queue<List<LTStorageAction>> queue = new LinkedList<>();
    private StorageHttpClientHelper storageHttpClientHelper;
    private String storageDomain;
    /**
     * Maps action id to the action as passed to execute. Duplicate ids overwrite each other, and
     * removing either duplicate drops the shared entry.
     */
    private HashMap<String, LTStorageAction> storageActionHashMap = new HashMap<>();
    private DownloadFileHttpClientHelper downloadFileHttpClientHelper;
    private UploadFileHttpClientHelper uploadFileHttpClientHelper;
    private FileHttpClientHelper deleteFileHttpClientHelper;
    private String storageID;
    private AccessTokenManager accessTokenManager;
    ExecutorService pool;

    /**
     * Built on first use with the user current at that moment.
     */
    private StorageHttpClientHelper getStorageHttpClientHelper() {
        if (storageHttpClientHelper == null) {
            storageHttpClientHelper = new StorageHttpClientHelper(user);
        }

        return storageHttpClientHelper;
    }

    /**
     * Rebuilds the helper only if one already exists, so later requests carry the new user. A
     * helper never built will be created from the new user by the getter anyway.
     */
    private void updateStorageHttpClientHelper() {
        if (storageHttpClientHelper != null) {
            storageHttpClientHelper = new StorageHttpClientHelper(user);
        }
    }

    /**
     * Same rule as the storage helper: replaces an existing manager with one keyed by the new
     * user's id and leaves an unbuilt one to the lazy getter.
     */
    private void updateAccessTokenManager() {
        if (accessTokenManager != null) {
            accessTokenManager = new AccessTokenManager(user.getUserID());
        }
    }

    private DownloadFileHttpClientHelper getDownloadFileHttpClientHelper() {
        if (downloadFileHttpClientHelper == null) {
            downloadFileHttpClientHelper = new DownloadFileHttpClientHelper();
        }

        return downloadFileHttpClientHelper;
    }

    private UploadFileHttpClientHelper getUploadFileHttpClientHelper() {
        if (uploadFileHttpClientHelper == null) {
            uploadFileHttpClientHelper = new UploadFileHttpClientHelper();
        }

        return uploadFileHttpClientHelper;
    }

    private FileHttpClientHelper getDeleteFileHttpClientHelper() {
        if (deleteFileHttpClientHelper == null) {
            deleteFileHttpClientHelper = new FileHttpClientHelper();
        }

        return deleteFileHttpClientHelper;
    }

    private AccessTokenManager getAccessTokenManager() {
        if (accessTokenManager == null) {
            accessTokenManager = new AccessTokenManager(user.getUserID());
        }

        return accessTokenManager;
    }

    /**
     * Only stores its arguments; no helper or network object is created until a storage call needs
     * it.
     */
    public LTStorageManager(@NonNull Context context, @NonNull UserEntity user) {
        this.context = context;
        this.user = user;
    }

    /**
     * Registers every action by id first, because the upload and download steps look up file and
     * content type by result id in storageActionHashMap; the batch then waits for a process slot,
     * runs, and on completion, error or disposal releases the slot and removes its actions.
     */
    public Observable<List<LTStorageResult>> execute(List<LTStorageAction> storageActions) {
        return addAction(storageActions)
                .flatMapObservable(this::checkProcess)
                .flatMap(pendingActions -> doAction(pendingActions)
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Reads the first action only to log its type, so execute expects
                                // a non-empty list; doAction reads the same element.
                                LTStorageAction action = storageActions.get(0);
                                // The slot is freed before logging, so the logged count already
                                // excludes this batch.
                                releaseProcess(pendingActions);
                                LTLog.i(TAG, "doAction=" + action.getActionType() + " doOnComplete, processCount= " + LTStorageManager.this.processCount.get());
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LTStorageAction action = storageActions.get(0);
                                LTLog.i(TAG, "doAction=" + action.getActionType() + " doOnError, processCount= " + LTStorageManager.this.processCount.get());
                                // The error path must also free the slot; otherwise failed batches
                                // would keep it, and checkProcess would poll forever once five had
                                // failed.
                                releaseProcess(pendingActions);

                            }
                        })
                        .doOnDispose(() -> releaseProcess(pendingActions))
                );
    }

    /**
     * Frees the batch's process slot and removes its actions. The removal runs synchronously over
     * a plain list, so subscribing without a scheduler finishes it before this returns.
     */
    private void releaseProcess(List<LTStorageAction> pendingActions) {
        processCount.decrementAndGet();
        removeAction(pendingActions).subscribe();
    }

    public LTStorageResult getStorageResult(String actionID) {
        return null;
    }

    /**
     * The whole batch is handled by its first action's type, so a batch is expected to hold one
     * type. Types 1, 2 and any unknown value only fetch links, 3 uploads, 4 downloads and 5
     * deletes.
     */
    private Observable<List<LTStorageResult>> doAction(List<LTStorageAction> storageActions) {

        LTStorageAction action = storageActions.get(0);

        switch (action.getActionType()) {
            case 1:
            case 2:
                return getStorageLink(storageActions);
            case 3:
                return storageUpload(storageActions);
            case 4:
                return storageDownload(storageActions);
            case 5:
                return storageDelete(storageActions);
            default:
                return getStorageLink(storageActions);
        }
    }

    /**
     * Registers each action and hands the same actions on as a Single, so execute can chain
     * checkProcess onto it.
     */
    private Single<List<LTStorageAction>> addAction(List<LTStorageAction> storageActions) {
        return Observable.fromIterable(storageActions)
                .map(this::addAction)
                .toList();
    }

    private Single<List<LTStorageAction>> removeAction(List<LTStorageAction> storageActions) {
        return Observable.fromIterable(storageActions)
                .map(this::removeAction)
                .toList();
    }

    private LTStorageAction addAction(LTStorageAction storageAction) {
        storageActionHashMap.put(storageAction.getId(), storageAction);

        return storageAction;
    }

    private LTStorageAction removeAction(LTStorageAction storageAction) {
        storageActionHashMap.remove(storageAction.getId());
        return storageAction;
    }

    private HashMap<String, LTStorageAction> getStorageActionHashMap() {
        return storageActionHashMap;
    }

    /**
     * Accounts whose source is "33" skip the token request and get an empty string. The token
     * value is not read by the link mappers; its emission only starts the link request.
     */
    private Observable<String> getToken() {
        if (!user.getAccountSrc().equals("33")) {
            return getAccessTokenManager().getToken();
        } else {
            return Observable.just("");
        }
    }

    /**
     * Completes each action's owner id (from the client credentials) and owner domain (from the
     * user) when they are empty, then asks for all links in one request. The link results are
     * numbered by their position in the response.
     */
    private Observable<List<LTStorageResult>> getStorageLink(List<LTStorageAction> storageActionList) {
        final String actionLink = LTStorageSetting.getApiUrl(storageActionList.get(0).getActionType());
        LTLog.d(TAG, "getStorageLink ++ " + storageActionList);

        return getToken()
                .map(token -> {

                    for (int i = 0; i < storageActionList.size(); i++) {
                        LTStorageAction storageAction = storageActionList.get(i);
                        if (Strings.isNullOrEmpty(storageAction.getOwnerId())) {
                            storageAction = storageAction.toBuilder().ownerId(LTCredentialManager.getInstance().getCredentials().getsTuneClientID()).build();
                        }

                        if (Strings.isNullOrEmpty(storageAction.getOwnerDomain())) {
                            storageAction = storageAction.toBuilder().ownerDomain(getStorageDomain()).build();
                        }
                        // The completed action is written back into the caller's list, so that
                        // list must allow set; an unmodifiable list throws here.
                        storageActionList.set(i, storageAction);
                    }

                    StorageLinkData storageLinkData = new StorageLinkData();
                    storageLinkData.setData(storageActionList);
                    return storageLinkData;
                })
                .flatMap(storageLinkData -> getStorageHttpClientHelper().getFileService().getLink(actionLink, storageLinkData).map(response -> {
                    LTLog.i(TAG, "GetLink OnComplete");

                    List<LTStorageResult> storageResults = new ArrayList<>();
                    if (response != null && response.getData() != null) {
                        // The index lets uploadFile and downloadFile later write each finished
                        // result back into the same slot of this list.
                        int index = 0;
                        for (StorageLinkResponse.StorageLinkResult linkResult : response.getData()) {
                            // A missing link becomes an empty string with GET_LINK_FAIL, and the
                            // transfer steps then skip that result through their non-empty link
                            // filter.
                            LTStorageResult storageResult = LTStorageResult.builder()
                                    .index(index)
                                    .id(linkResult.getId())
                                    .link(linkResult.getLink() != null ? linkResult.getLink() : "")
                                    .status(!Strings.isNullOrEmpty(linkResult.getLink()) ? StorageStatus.GET_LINK_DONE : StorageStatus.GET_LINK_FAIL)
                                    .build();
                            storageResults.add(storageResult);
                            ++index;
                        }
                    }
                    return storageResults;
                }));
    }

    /**
     * Single-action link request used by delete. Owner fields are filled the same way as in the
     * batch version, but the caller's action is left unchanged.
     */
    private Observable<LTStorageResult> getStorageLink(LTStorageAction storageAction) {
        final String actionLink = LTStorageSetting.getApiUrl(storageAction.getActionType());
        LTLog.d(TAG, "getStorageLink ++ " + storageAction);

        return getToken()
                .map(token -> {
                    LTStorageAction action = storageAction;
                    if (Strings.isNullOrEmpty(action.getOwnerId())) {
                        action = action.toBuilder().ownerId(LTCredentialManager.getInstance().getCredentials().getsTuneClientID()).build();
                    }

                    if (Strings.isNullOrEmpty(action.getOwnerDomain())) {
                        action = action.toBuilder().ownerDomain(getStorageDomain()).build();
                    }

                    // The link request is sent without file size and id
                    action = action.toBuilder().fileSize(null).id(null).build();
                    return action;
                })
                .flatMap(action -> getStorageHttpClientHelper().getFileService().getLink(actionLink, action).map(link -> {
                    // Stays an empty result with no id or link when the service returns no link,
                    // so deleteFile filters it out.
                    LTStorageResult storageResult = LTStorageResult.builder().build();
                    LTLog.i(TAG, "GetLink OnComplete storageResult=" + storageResult);

                    if (!Strings.isNullOrEmpty(link)) {
                        storageResult = LTStorageResult.builder()
                                .id(storageAction.getId())
                                .link(link)
                                .status(!Strings.isNullOrEmpty(link) ? StorageStatus.GET_LINK_DONE : StorageStatus.GET_LINK_FAIL)
                                .status(StorageStatus.GET_LINK_DONE)
                                .build();
                    }
                    return storageResult;
                }));
    }

    /**
     * After the links arrive, each action whose endpoint name is non-empty, differs from the
     * user's, contains "ltpix" and has not yet been seen triggers one CA readiness check, run one
     * after another. For example, endpoints A, A and B produce two checks, A then B. The check
     * outcomes are ignored, and the link results pass on to the download.
     */
    private Observable<List<LTStorageResult>> storageDownload(List<LTStorageAction> storageActions) {
        return getStorageLink(storageActions)
                .flatMap(ltStorageResults -> {
                    Set<String> endpointNameSet = new HashSet<>();
                    return Observable.fromIterable(storageActions)
                            .concatMap(ltStorageAction -> {
                                if (!Strings.isNullOrEmpty(ltStorageAction.getEndpointName()) &&
                                        !ltStorageAction.getEndpointName().equals(user.getStorageEndpoint()) &&
                                        ltStorageAction.getEndpointName().contains("ltpix") &&
                                        !endpointNameSet.contains(ltStorageAction.getEndpointName())) {
                                    endpointNameSet.add(ltStorageAction.getEndpointName());
                                    return LTCAManager.getInstance().checkCAReady(SyncConfigBase.TASK.PIX, ltStorageAction.getEndpointName());
                                }
                                return Observable.just(true);
                            })
                            .onErrorReturnItem(false)
                            .toList()
                            .toObservable()
                            .map(booleans -> {
                                // The set lives only for this emission; clearing it leaves nothing
                                // behind for later batches.
                                endpointNameSet.clear();
                                return ltStorageResults;
                            });
                })
                .flatMap(this::downloadFile)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LTLog.i(TAG, "downloadFile OnComplete");
                    }
                });
    }

    /**
     * Only results with a link are downloaded, and they run at the same time through flatMap. Each
     * progress or completion event overwrites that result's slot and re-emits the same list
     * object, so subscribers see the list many times as it fills in.
     */
    private Observable<List<LTStorageResult>> downloadFile(List<LTStorageResult> storageResults) {
        LTLog.i(TAG, "downloadFile start");

        return Observable.fromIterable(storageResults)
                .filter(ltStorageResult -> !Strings.isNullOrEmpty(ltStorageResult.getLink()))
                .flatMap(this::downloadFile)
                .map(result -> {
                    storageResults.set(result.index, result);
                    return storageResults;
                });
    }

    /**
     * The merge completes only when both the progress stream and the download complete.
     * setListener is subscribed first, so the listener and content type are registered under the
     * link before doDownload's request is subscribed.
     */
    private Observable<LTStorageResult> downloadFile(LTStorageResult result) {
        return Observable.merge(setListener(result), doDownload(result));
    }

    /**
     * Registers the content type and a progress callback under the link on the shared download
     * helper. The callback mutates and re-emits this same result object. requireNonNull throws if
     * the result id is not in the action map, such as an id the service returned that was not in
     * the batch.
     */
    private Observable<LTStorageResult> setListener(LTStorageResult result) {
        LTLog.i(TAG, "setDownloadListener index:" + result.index + " id+" + result.id);
        return Observable.create(emitter -> {
            getDownloadFileHttpClientHelper().setContentType(result.link, Objects.requireNonNull(getStorageActionHashMap().get(result.id)).getContentType());
            getDownloadFileHttpClientHelper().setProgressListenerMap(result.link, (bytesRead, contentLength, done) -> {
                result.setLoadingBytes(bytesRead);
                result.setTotalLength(contentLength);
                result.setStatus(StorageStatus.DOWNLOAD_LOADING);
                emitter.onNext(result);
                // The progress stream completes when bytes read equals content length, or at the
                // end of a body whose length is not known.
                if (bytesRead == contentLength || done) {
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * Reads the whole response body into memory and writes it to the action's file, creating the
     * parent directory first when the file does not exist yet. An action without a file ends as
     * DOWNLOAD_FAIL with nothing written.
     */
    private Observable<LTStorageResult> doDownload(LTStorageResult result) {
        LTLog.i(TAG, "doDownload index:" + result.index + " id+" + result.id);
        return getDownloadFileHttpClientHelper().getFileService().downloadFile(result.link)
                .flatMap(response -> {
                    result.file = getStorageActionHashMap().get(result.id).getFile();

                    if (result.file != null) {
                        if (!result.file.exists()) {
                            LTFileDirUtils.mkDir(result.file.getParent());
                        }

                        FileOutputStream fileOutputStream = new FileOutputStream(result.file);
                        try {
                            final byte[] buf = response.bytes();
                            fileOutputStream.write(buf);
                        } finally {
                            // Closing in finally releases the file handle even when reading the
                            // body or writing it throws; the exception still ends the stream.
                            fileOutputStream.close();
                        }

                        result.setStatus(StorageStatus.DOWNLOAD_DONE);
                    } else {
                        result.setStatus(StorageStatus.DOWNLOAD_FAIL);
                    }

                    return Observable.just(result);
                });
    }

    /**
     * Uploads go to the links returned for the batch, and each result tracks progress and
     * completion the same way as downloads.
     */
    private Observable<List<LTStorageResult>> storageUpload(List<LTStorageAction> storageActions) {
        return getStorageLink(storageActions)
                .flatMap(this::uploadFile)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LTLog.i(TAG, "Upload OnComplete");
                    }
                });
    }

    /**
     * Unlike downloads, uploads run one at a time in list order through concatMap. Each event
     * still writes its result into its slot and re-emits the whole list.
     */
    private Observable<List<LTStorageResult>> uploadFile(List<LTStorageResult> storageResults) {
        LTLog.i(TAG, "uploadFile start");
        return Observable.fromIterable(storageResults)
                .filter(ltStorageResult -> !Strings.isNullOrEmpty(ltStorageResult.getLink()))
                .concatMap(this::uploadFile)
                .map(result -> {
                    storageResults.set(result.index, result);
                    return storageResults;
                });
    }

    /**
     * The upload completes only after the progress stream has also completed.
     */
    private Observable<LTStorageResult> uploadFile(LTStorageResult result) {
        return Observable.merge(setUploadListener(result), doUpload(result));
    }

    /**
     * Registers the content type and a byte-count callback for this link on the shared upload
     * helper, updating the same result object on each call.
     */
    private Observable<LTStorageResult> setUploadListener(LTStorageResult result) {
        LTLog.i(TAG, "setUploadListener index:" + result.index + " id+" + result.id);
        return Observable.create(emitter -> {
            getUploadFileHttpClientHelper().setContentType(result.link, Objects.requireNonNull(getStorageActionHashMap().get(result.id)).getContentType());
            getUploadFileHttpClientHelper().setProgressListenerMap(result.link, (bytesWritten, contentLength, done) -> {
                result.setLoadingBytes(bytesWritten);
                result.setTotalLength(contentLength);
                result.setStatus(StorageStatus.UPLOAD_LOADING);
                emitter.onNext(result);
                // Unlike downloads, the done flag is not checked; the stream completes only when
                // the bytes written reach the content length.
                if (bytesWritten == contentLength) {
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * The request body is built from the action's file and its parsed content type as soon as this
     * method is called. Any response marks UPLOAD_DONE, and a request failure reaches the caller
     * as a stream error.
     */
    private Observable<LTStorageResult> doUpload(LTStorageResult result) {
        LTLog.i(TAG, "doUpload index:" + result.index + " id+" + result.id);
        File file = getStorageActionHashMap().get(result.id).getFile();
        result.file = file;

        MediaType mediaType = MediaType.parse(Objects.requireNonNull(getStorageActionHashMap().get(result.id)).getContentType());
        RequestBody requestFile = RequestBody.create(file, mediaType);
        return getUploadFileHttpClientHelper().getFileService().uploadFile(result.link, requestFile)
                .flatMap(response -> {
                    result.setStatus(StorageStatus.UPLOAD_DONE);
                    return Observable.just(result);
                });
    }

    /**
     * The LOADING values are set repeatedly while progress events arrive; the DONE and FAIL values
     * mark where a result ended.
     */
    public enum StorageStatus {
        GET_LINK_DONE,
        DOWNLOAD_LOADING,
        DOWNLOAD_DONE,
        UPLOAD_LOADING,
        UPLOAD_DONE,
        DELETE_DONE,
        GET_LINK_FAIL,
        DOWNLOAD_FAIL,
        UPLOAD_FAIL,
        DELETE_FAIL
    }

    /**
     * Each action gets its own link request and delete, run at the same time through flatMap. Each
     * emitted list holds a single result rather than the whole batch, and actions without a link
     * emit nothing.
     */
    private Observable<List<LTStorageResult>> storageDelete(List<LTStorageAction> storageActions) {
        return Observable.fromIterable(storageActions)
                .flatMap(this::getStorageLink)
                .flatMap(this::deleteFile)
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LTLog.i(TAG, "Delete OnComplete");
                    }
                });
    }

    /**
     * Any response from the delete call marks DELETE_DONE; a failed request ends the stream with
     * its error instead.
     */
    private Observable<LTStorageResult> doDelete(LTStorageResult result) {
        LTLog.i(TAG, "doDelete index:" + result.index + " id+" + result.id);

        return getDeleteFileHttpClientHelper().getFileService().deleteFile(result.link)
                .flatMap(response -> {
                    result.setStatus(StorageStatus.DELETE_DONE);
                    return Observable.just(result);
                });
    }

    /**
     * Wraps one result so storageDelete's stream matches execute's list type. An empty link is
     * filtered out, so that result produces no emission.
     */
    private Observable<List<LTStorageResult>> deleteFile(LTStorageResult result) {
        LTLog.i(TAG, "deleteFile start");

        return Observable.just(result)
                .filter(storageResult -> !Strings.isNullOrEmpty(storageResult.getLink()))
                .flatMap(this::doDelete)
                .map(storageResult -> {
                    List<LTStorageResult> storageResults = new ArrayList<>();
                    storageResults.add(storageResult);
                    return storageResults;
                });
    }

    /**
     * Caches the user's storage domain and fetches it again from the user while the cache is null
     * or empty.
     */
    private String getStorageDomain() {
        if (Strings.isNullOrEmpty(storageDomain)) {
            storageDomain = user.getStorageDomain();
        }

        return storageDomain;
    }

    /**
     * Only replaces a cached domain; an empty cache is filled from the new user on the next
     * getStorageDomain call.
     */
    private void updateStorageDomain() {
        if (!Strings.isNullOrEmpty(storageDomain)) {
            storageDomain = user.getStorageDomain();
        }
    }

    /**
     * Each subscription checks the count. If it is below five, the count is raised and the batch
     * is emitted. Otherwise the emitter errors, and retryWhen resubscribes 500 ms later, so a
     * waiting batch polls every half second until a slot frees. The error itself is consumed by
     * retryWhen and never reaches execute's subscriber.
     */
    private Observable<List<LTStorageAction>> checkProcess(List<LTStorageAction> storageActions) {
        return Observable.<List<LTStorageAction>>create(emitter -> {
            LTLog.i(TAG, "checkProcess");

            if (processCount.get() < MAX_PROCESS_COUNT) {
                processCount.incrementAndGet();
                // If earlier releases had pushed the count to zero or below, the raised count
                // could leave this batch uncounted; it is reset to 1. For example, -2 becomes -1
                // after the increment and is then set to 1.
                if (processCount.get() <= 0) {
                    processCount.set(1);
                }
                LTLog.d(TAG, String.format("checkProcess processCount = %d, queue = %d", processCount.get(), getStorageActionQueue().size()));
                emitter.onNext(storageActions);
                emitter.onComplete();
            } else {
                LTLog.d(TAG, String.format("No Process"));
                emitter.onError(new Throwable("All process are doing, waiting release"));
            }
        }).retryWhen(throwableObservable -> throwableObservable.delay(500L, TimeUnit.MILLISECONDS));
    }

    /**
     * Creates the queue if the field is null. Its size is only read for the checkProcess log line.
     */
    private Queue<List<LTStorageAction>> getStorageActionQueue() {
        if (queue == null) {
            queue = new LinkedList<>();
        }

        return queue;
    }

    /**
     * Callback contract for one action's outcome: success, failure with an error code,
     * cancellation, and progress as bytes done out of total bytes.
     */
    public interface IStorageActionListener {
        void onSuccess();

        void onFailed(int errorCode);

        void onCanceled();

        void onProgress(long bytesDone, long totalBytes);
    }

    /**
     * Callback contract for a link request: the link on success, the error on failure, or
     * cancellation.
     */
    public interface IStorageLinkListener {
        void onSuccess(String fileLink);

        void onFailed(Throwable error);

        void onCanceled();
    }

    @Override
    public void login() {

    }

    /**
     * Swaps in the new user first, so that the refreshed helper, domain and token manager are all
     * built from it.
     */
    @Override
    public void updateUser(UserEntity user) {
        this.user = user;

        updateStorageHttpClientHelper();
        updateStorageDomain();
        updateAccessTokenManager();
    }

    @Override
    public boolean isSupportType(int type) {
        return false;
    }

    @Override
    public void networkChange(NetworkInfo.State state) {

    }

    @Override
    public void parseNotifyMessage(String userID, String notifyMessage) {

    }

    @Override
    public void setManagerListener(ManagerListener managerListener) {

    }

    @Override
    public void terminate() {

    }
}
