/*
 * Download client whose interceptor wraps each response body in DownloadProgressResponseBody. It
 * passes the progress listener registered under the exact request URL string, so an unregistered
 * URL gets a null listener.
 */
package com.syvatix.sdk.http;

import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.storage.DownloadProgressResponseBody;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFileHttpClientHelper extends FileHttpClientHelper {

    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "request url:" + original.url().toString());

        Response originalResponse = chain.proceed(original);
        return originalResponse.newBuilder()
                .body(new DownloadProgressResponseBody(originalResponse.body(), getProgressListenerMap().get(original.url().toString())))
                .build();
    }
}
