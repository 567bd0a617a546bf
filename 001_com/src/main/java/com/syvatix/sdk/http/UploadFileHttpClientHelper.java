/*
 * Intercepts upload requests by using the request's full URL string as a key into the content type
 * and progress listener maps from FileHttpClientHelper. It sets the Content-Type header and wraps
 * the body in UploadProgressRequestBody so the upload can report progress.
 */
package com.syvatix.sdk.http;

import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.storage.UploadProgressRequestBody;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UploadFileHttpClientHelper extends FileHttpClientHelper {

    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "request url:" + original.url().toString());
        // Map keys must match the URL string exactly, query included.
        Request request = original.newBuilder()
                .addHeader("Content-Type", getContentTypeMap().get(original.url().toString()))
                .method(original.method(), new UploadProgressRequestBody(original.body(), getProgressListenerMap().get(original.url().toString())))
                .build();
        Response response = chain.proceed(request);
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "response:" + response.code());
        return response;
    }
}
