/*
 * Collects listeners per endpoint and starts a sync by asking the subclass for that endpoint's
 * index. takeFinish and takeError pass an outcome on to finishTask and errorTask. sendListener
 * then hands one result to every listener gathered for that endpoint. The path helpers turn a task
 * and an endpoint into remote URLs under the credentials' base endpoint, and into local paths in
 * the CA directory.
 */
package com.syvatix.sdk.http.manager;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.http.DownloadFileHttpClientHelper;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one sync per endpoint: the subclass fetches the endpoint's index and the files it lists,
 * and each listener waiting on that endpoint hears the result once. Remote files lie under
 * &lt;baseEndpoint&gt;/ca/&lt;task&gt;/, the local ones in the SDK's CA directory.
 */
public abstract class SyncConfigBase {

    public enum TASK {
        APP,
        PIX
    }

    public interface SyncResultListener {
        void onResult(boolean result);
    }

    /**
     * Keyed by String.valueOf(endpoint), so a null endpoint uses the key "null". The copy-on-write
     * lists tolerate an add that races with iteration.
     */
    private final Map<String, List<SyncResultListener>> resultListeners = new ConcurrentHashMap<>();

    private DownloadFileHttpClientHelper downloadFileHttpClientHelper;

    public abstract void getIndexFile(TASK task, String endpoint);

    public abstract void getConfigFile(TASK task, String endpoint, String configFileName);

    public abstract void finishTask(String endpoint);

    public abstract void errorTask(String endpoint, int action, String error);

    protected void doSync(TASK task, String endpoint, SyncResultListener listener) {
        // Every call fetches the index again, even when listeners already wait on this endpoint;
        // whichever sendListener comes first answers all of them.
        resultListeners.computeIfAbsent(String.valueOf(endpoint), key -> new CopyOnWriteArrayList<>()).add(listener);
        getIndexFile(task, endpoint);
    }

    protected void takeFinish(String endpoint) {
        finishTask(endpoint);
    }

    protected void takeError(String endpoint, int action, String error) {
        errorTask(endpoint, action, error);
    }

    protected void sendListener(String endpoint, boolean result) {
        // Removing before notifying means each listener hears once, and a later doSync on the same
        // endpoint starts a fresh list; with no listeners waiting, nothing happens.
        List<SyncResultListener> listeners = resultListeners.remove(String.valueOf(endpoint));
        if (listeners != null) {
            for (SyncResultListener listener : listeners) {
                listener.onResult(result);
            }
        }
    }

    /**
     * The CA directory, made if missing.
     */
    protected String getLocalCAFile() {
        // The same files-dir path that LTSocketFactory reads its *.der certificates from.
        String dir = LTSDK.getContext().getFilesDir().getAbsolutePath() + "/LTSDK/CA";
        FileUtils.mkDir(dir);
        return dir;
    }

    /**
     * The local copy of an endpoint's index.
     */
    protected File getLocalCAFile(String endpoint) {
        // Example: endpoint "e1" gives <CA dir>/e1_index.json.
        return new File(getLocalCAFile(), endpoint + "_index.json");
    }

    protected String getCAIndexPath(TASK task, String endpoint) {
        // Example: base "base/", task APP and endpoint "e1" give "base/ca/app/e1/index.json".
        return getCAPath(task) + endpoint + "/index.json";
    }

    protected String getCAPath(TASK task) {
        // Requires credentials with a base endpoint; a null one fails at endsWith.
        String base = LTCredentialManager.getInstance().getCredentials().getBaseEndpoint();
        // Drops a single trailing slash so the join below does not double it; only one slash is
        // removed.
        base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        // Locale.ROOT keeps the lowercase folder name the same whatever the device locale.
        return base + "/ca/" + task.name().toLowerCase(Locale.ROOT) + "/";
    }

    protected DownloadFileHttpClientHelper getDownloadFileHttpClientHelper() {
        // Created on first use and reused for later downloads.
        if (downloadFileHttpClientHelper == null) {
            downloadFileHttpClientHelper = new DownloadFileHttpClientHelper();
        }
        return downloadFileHttpClientHelper;
    }

    protected String readFile(String path) throws IOException {
        // Reads the whole file into memory and decodes it as UTF-8.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
