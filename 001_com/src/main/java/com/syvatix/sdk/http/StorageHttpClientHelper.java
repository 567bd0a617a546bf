/*
 * Builds HTTP clients for the user's storage server. The base URL comes from the user's storage
 * API address with ":443" removed. An interceptor adds user agent, authorization, client id, brand
 * id, charset, content type and phone headers to each request before sending it. On a 401 it
 * parses the error body and, when parseNonce accepts it, closes the response and runs the whole
 * interception again.
 */
package com.syvatix.sdk.http;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.http.manager.AccessTokenManager;
import com.syvatix.sdk.http.response.LTErrorResponse;
import com.syvatix.sdk.http.service.StorageService;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.setting.WebApiSetting;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.AppInfo;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StorageHttpClientHelper extends BaseHttpClient {

    /**
     * The user whose access token, account source and phone number feed every request's headers,
     * and whose storage address sets the base URL.
     */
    UserEntity user;
    /**
     * Cache for the storage base URL, filled by the first getStorageApiServer call that finds it
     * null or empty.
     */
    String storageServer;
    AccessTokenManager accessTokenManager;

    public StorageHttpClientHelper(UserEntity user) {
        // The user is stored before init() so the base class setup runs with it already in place.
        this.user = user;
        init();
    }

    @Override
    protected void init() {
        super.init();
    }


    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {

        // The chain's request is taken fresh on every pass, so a retry after a 401 adds the
        // headers to the unmodified request again instead of stacking a second set.
        Request original = chain.request();
        String url = original.url().toString();
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "request url:" + url);

        Request request = null;
        // Account source "33" gets an authorization made from the client id and secret; any other
        // source sends the user's stored access token as a Bearer token.
        if (!user.getAccountSrc().equals("33")) {
            String authorization = "Bearer " + user.getAccessToken();

            request = original.newBuilder()
                    .addHeader("User-Agent", AppInfo.getUserAgent(LTSDK.getContext()))
                    .addHeader("Authorization", authorization)
                    .addHeader("Accept-Encoding", "nogzip")
                    .addHeader("client_id", LTCredentialManager.getInstance().getCredentials().getsTuneClientID())
                    .addHeader("Accept-Charset", "UTF-8")
                    .addHeader("Brand-Id", LTCredentialManager.getInstance().getCredentials().getBrandID())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Phone", user.getPhoneNumber())
                    .method(original.method(), original.body())
                    .build();
        } else {

            String authorization = WebApiSetting.createAuthorization(LTCredentialManager.getInstance().getCredentials().getsTuneClientID(),
                    LTCredentialManager.getInstance().getCredentials().getsTuneClientSecret());
            // Both branches add the same other headers; only the Authorization value differs.
            request = original.newBuilder()
                    .addHeader("User-Agent", AppInfo.getUserAgent(LTSDK.getContext()))
                    .addHeader("Authorization", authorization)
                    .addHeader("Accept-Encoding", "nogzip")
                    .addHeader("client_id", LTCredentialManager.getInstance().getCredentials().getsTuneClientID())
                    .addHeader("Accept-Charset", "UTF-8")
                    .addHeader("Brand-Id", LTCredentialManager.getInstance().getCredentials().getBrandID())
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("Phone", user.getPhoneNumber())
                    .method(original.method(), original.body())
                    .build();
        }
        Response response = chain.proceed(request);
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "response:" + response.code());

        switch (response.code()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // The 401 body is read as JSON into LTErrorResponse and handed to parseNonce,
                // whose answer decides between retrying and returning this response unchanged.
                Gson gson = new Gson();
                // The body is peeked, so if no retry happens the caller can still read it.
                LTErrorResponse ltErrorResponse = gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), LTErrorResponse.class);
                if (parseNonce(ltErrorResponse)) {
                    // Closing releases this response before the retry replaces it; the retry is a
                    // recursive call, so each further 401 that parseNonce accepts adds another
                    // call and another request.
                    response.close();
                    //redo original action
                    return setInterceptorAction(chain);
                }
                break;
        }
        return response;
    }

    @Override
    protected String getBaseUrl() {
        return getStorageApiServer();
    }


    public StorageService getFileService() {
        // Each call asks mRetrofit for a new StorageService proxy.
        return mRetrofit.create(StorageService.class);
    }


    public String getStorageApiServer() {
        if (Strings.isNullOrEmpty(storageServer) && user != null ) {
            storageServer = user.getStorageApiServer().replace(":443","");
        }
        return storageServer;
    }
}
