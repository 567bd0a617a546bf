/*
 * Singleton Retrofit client for the base URL from LTSDK.getLT_AA_URL, built once in the
 * constructor. Its interceptor forwards credential-by-license requests unchanged. Every other
 * request gets User-Agent, Authorization, Brand-Id and Content-Type headers built from the current
 * credentials. A 401 whose body reports a time difference records the clock offset and is sent
 * exactly once more.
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

public class AAHttpClientHelper extends BaseHttpClient {

    private static class LazyHolder {
        private static final AAHttpClientHelper instance = new AAHttpClientHelper();
    }

    public static AAHttpClientHelper getInstance() {
        return AAHttpClientHelper.LazyHolder.instance;
    }

    /**
     * init runs here and reads getBaseUrl once, so a later change to that URL does not reach this
     * instance.
     */
    AAHttpClientHelper() {
        init();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "request url:" + original.url().toString());
        // Matched by substring anywhere in the URL; such requests skip the added headers and the
        // 401 retry.
        if (original.url().toString().contains("getCredentialsByLic")) {

            Request request = original.newBuilder().method(original.method(), original.body()).build();

            Response response = chain.proceed(request);

            LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "response:" + response.code());

            return response;
        }

        Response response = this.sendRequest(chain);
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "response:" + response.code());

        Gson gson;
        LTErrorResponse ltErrorResponse;
        switch (response.code()) {
            // Only a 401 is inspected; every other code is returned as received.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                gson = new Gson();
                // The body is peeked, so when no retry happens the caller can still read it.
                ltErrorResponse = gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), LTErrorResponse.class);
                if (this.parseNonce(ltErrorResponse)){
                    // The first response is closed before the resend so its connection is
                    // released; the second response is returned whatever its code.
                    response.close();
                    return this.sendRequest(chain);
                }
                break;
            default:
        }

        return response;
    }

    /**
     * Headers are rebuilt on every call, so the retry computes a fresh Authorization value from
     * getsTuneClientID and getsTuneClientSecret. newBuilder keeps the original headers, and
     * addHeader appends rather than replaces.
     */
    private Response sendRequest(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        String authorization = WebApiSetting.createAuthorization(LTCredentialManager.getInstance().getCredentials().getsTuneClientID(), LTCredentialManager.getInstance().getCredentials().getsTuneClientSecret());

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
        return LTSDK.getLT_AA_URL();
    }


}
