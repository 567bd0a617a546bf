/*
 * Retrofit client for the credentials' base endpoint whose interceptor forwards requests
 * unchanged. It keeps per-URL content types and progress listeners in concurrent maps keyed by URL
 * string. Subclasses such as the download client read these maps when a request is intercepted.
 */
package com.syvatix.sdk.http;

import com.syvatix.sdk.http.service.FileService;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.storage.ProgressListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FileHttpClientHelper extends BaseHttpClient {
    private Map<String, String> contentTypeMap = new ConcurrentHashMap<>();
    private Map<String, ProgressListener> progressListenerMap = new ConcurrentHashMap<>();

    /**
     * The base endpoint is read once here through init; later credential changes do not alter this
     * instance's Retrofit.
     */
    public FileHttpClientHelper() {
        init();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        return chain.proceed(original);

    }

    @Override
    protected String getBaseUrl() {
        return LTCredentialManager.getInstance().getCredentials().getBaseEndpoint();
    }

    public Map<String, String> getContentTypeMap() {
        return contentTypeMap;
    }

    public FileHttpClientHelper setContentType(String url, String contentType) {
        contentTypeMap.put(url, contentType);

        return this;
    }

    public Map<String, ProgressListener> getProgressListenerMap() {
        return progressListenerMap;
    }

    /**
     * Removes by URL only; the listener argument is not compared.
     */
    public void removeProgressListener(String url, ProgressListener listener) {
        progressListenerMap.remove(url);
    }

    /**
     * Registers the listener for an exact URL string and returns this for chaining; a later call
     * for the same URL replaces it.
     */
    public FileHttpClientHelper setProgressListenerMap(String url, ProgressListener listener) {
        progressListenerMap.put(url, listener);

        return this;
    }

    public FileService getFileService() {
        return mRetrofit.create(FileService.class);
    }
}
