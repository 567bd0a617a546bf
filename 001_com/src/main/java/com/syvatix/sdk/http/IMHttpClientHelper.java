/*
 * Per-user Retrofit client whose base URL is the user's XMPP API server with ":443" removed. The
 * interceptor sends the user's access token as a Bearer Authorization header, alongside
 * User-Agent, Brand-Id, Content-Type and the request's own Command header.
 */
package com.syvatix.sdk.http;

import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.http.service.IMService;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.AppInfo;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class IMHttpClientHelper extends BaseHttpClient {
    String imApiServer;

    UserEntity user;

    /**
     * The user is fetched before init because getBaseUrl, called from init, derives the server
     * from it.
     */
    public IMHttpClientHelper(String userID) {
        user = LTUserManager.getInstance().getUser(userID);
        init();
    }

    /**
     * Changes the user whose token later requests carry, but the Retrofit base URL fixed during
     * init is not rebuilt.
     */
    public void updateUser(String userID) {
        user = LTUserManager.getInstance().getUser(userID);
        if (user != null) {
            // Example: "host:443" becomes "host"; other ports are kept.
            imApiServer = user.getXmppApiServer().replace(":443", "");
        }
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected Response setInterceptorAction(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "request url:" + original.url().toString());

        String authorization = "Bearer " + user.getAccessToken();
        // Every request must declare a Command header, since OkHttp's addHeader rejects a null
        // value. newBuilder keeps the original header, and addHeader adds a second copy.
        String command = original.headers().get("Command");

        Request request = original.newBuilder()
                .addHeader("User-Agent", AppInfo.getUserAgent(LTSDK.getContext()))
                .addHeader("Authorization", authorization)
                .addHeader("Brand-Id", LTCredentialManager.getInstance().getCredentials().getBrandID())
                .addHeader("Content-Type", "application/json")
                .addHeader("Command", command)
                .method(original.method(), original.body()).build();

        Response response = chain.proceed(request);
        LTLog.i(LTSetting.Log_TAG_HTTP_CLIENT, "response:" + response.code());

        return response;
    }

    @Override
    protected String getBaseUrl() {
        return getStorageApiServer();
    }

    public String getStorageApiServer() {
        // Derived lazily while still empty; stays null when there is no user.
        if(Strings.isNullOrEmpty(imApiServer) && user != null) {
            imApiServer = user.getXmppApiServer().replace(":443", "");
        }

        return imApiServer;
    }

    public <T> T createService(Class<T> service) {
        return mRetrofit.create(service);
    }

    public IMService getIMService() {
        return createService(IMService.class);
    }
}
