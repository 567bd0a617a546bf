/*
 * Singleton Retrofit client for the credentials' base endpoint, built once in the constructor.
 * Every request gets User-Agent, an Authorization value from the client id and secret, Brand-Id
 * and Content-Type. A 401 whose error body reports a time difference stores the offset through
 * parseNonce and is resent exactly once.
 */
package com.syvatix.sdk.http;

import com.google.gson.Gson;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.http.response.LTErrorResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.setting.WebApiSetting;
import com.syvatix.sdk.utils.AppInfo;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LTHttpClientHelper extends BaseHttpClient {

    private static class LazyHolder {
        private static final LTHttpClientHelper instance = new LTHttpClientHelper();
    }

    public static LTHttpClientHelper getInstance() {
        return LTHttpClientHelper.LazyHolder.instance;
    }

    LTHttpClientHelper() {
        init();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {
        Response response = this.sendRequest(chain);
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "response:" + response.code());

        Gson gson;
        LTErrorResponse ltErrorResponse;
        // Other status codes, and any 401 that parseNonce rejects, go back to the caller as
        // received.
        switch (response.code()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                gson = new Gson();
                // The body is peeked, so a non-retried 401 reaches the caller with its body unread.
                ltErrorResponse = gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), LTErrorResponse.class);
                if (this.parseNonce(ltErrorResponse)){
                    // Closing the first response releases its connection before the resend; the
                    // second response is returned whatever its code.
                    response.close();
                    return this.sendRequest(chain);
                }
                break;
            default:
        }

        return response;
    }

    /**
     * Runs once normally and once more after a clock-skew 401. Building headers per call means the
     * retry computes a fresh Authorization value.
     */
    private Response sendRequest(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "request url:" + original.url().toString());
        String authorization = WebApiSetting.createAuthorization(LTCredentialManager.getInstance().getCredentials().getClientID(), LTCredentialManager.getInstance().getCredentials().getClientSecret());

        Request request = original.newBuilder()
                .addHeader("User-Agent", AppInfo.getUserAgent(LTSDK.getContext()))
                .addHeader("Authorization", authorization)
                .addHeader("Brand-Id", LTCredentialManager.getInstance().getCredentials().getBrandID())
                .addHeader("Content-Type", "application/json")
                .method(original.method(), original.body()).build();

        return chain.proceed(request);
    }

    @Override
    protected String getBaseUrl() {
        return LTCredentialManager.getInstance().getCredentials().getBaseEndpoint();
    }

    /**
     * Each call creates a new service proxy over the shared Retrofit instance.
     */
    public <T> T createService(Class<T> service) {
        return mRetrofit.create(service);
    }


}
