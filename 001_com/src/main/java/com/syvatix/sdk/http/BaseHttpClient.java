/*
 * Shared plumbing for the HTTP clients. The constructor prepares the JSON converters, and each
 * subclass constructor calls init, which configures the OkHttp builder and then builds Retrofit
 * from getBaseUrl. Every request passes through LTIntercept, which hands the chain to the
 * subclass's setInterceptorAction, so headers and retries live in subclasses. parseNonce gives
 * them a common way to turn a clock-skew 401 into a stored time offset.
 */
package com.syvatix.sdk.http;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.http.response.LTErrorResponse;
import com.syvatix.sdk.http.service.UserService;
import com.syvatix.sdk.setting.LTSetting;
import com.syvatix.sdk.setting.LTSocketFactory;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

abstract class BaseHttpClient {
    protected OkHttpClient.Builder client = new OkHttpClient.Builder();
    GsonConverterFactory gsonFactory = null;
    ScalarsConverterFactory scalarsFactory = null;
    private static BaseHttpClient instance = null;
    protected Retrofit mRetrofit = null;
    /**
     * Created on first use by getLTSSLSocketFactory and reused afterwards.
     */
    private LTSocketFactory ltSocketFactory;

    protected abstract Response setInterceptorAction(Interceptor.Chain chain) throws IOException;
    protected abstract String getBaseUrl();

    public BaseHttpClient() {
        gsonFactory = GsonConverterFactory.create(
                new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanTypeAdapter()).create());
        scalarsFactory = ScalarsConverterFactory.create();
    }

    /**
     * Must run only after any subclass field that getBaseUrl reads has been set, since resetApp
     * calls it. restClient comes first so the client Retrofit builds already carries the SSL,
     * verifier, timeout and interceptor settings.
     */
    protected void init() {
        this.restClient();
        this.resetApp();
    }

    private void restClient() {
        LTSocketFactory ltsslSocketFactory = this.getLTSSLSocketFactory();

        client.sslSocketFactory(ltsslSocketFactory.getSSLSocketFactory(), ltsslSocketFactory.systemDefaultTrustManager())
                .cache(null)
                .hostnameVerifier((hostname, session) -> {
                    // Hosts under the known CA domains get strict verification
                    for(String caDomain: ltsslSocketFactory.getCADomains()) {
                        // Substring match, so a host name containing a CA domain anywhere in it
                        // qualifies.
                        if (hostname.contains(caDomain)) {
                            return new StrictHostnameVerifier().verify(hostname, session);
                        }
                    }
                    // Every other host, including all hosts when the CA domain list is empty, uses
                    // OkHttp's default verifier.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                })
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LTIntercept());
    }

    class LTIntercept implements Interceptor {
        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {

            return setInterceptorAction(chain);
        }
    }

    private void resetApp() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(this.getBaseUrl().endsWith("/") ? this.getBaseUrl() : (this.getBaseUrl() + "/"))
                .client(client.build())
                .addConverterFactory(scalarsFactory)
                .addConverterFactory(gsonFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * Reads a JSON number as a Boolean: 0 becomes false, and any other value, such as 1 or -1,
     * becomes true.
     */
    class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int code = json.getAsInt();
            return code != 0;
        }
    }


    public UserService getUserService() {
        return mRetrofit.create(UserService.class);
    }

    protected boolean parseNonce(LTErrorResponse ltErrorResponse) {
        int returnCode = ltErrorResponse.getReturnCode();
        String message = ltErrorResponse.getReturnMsg();
        Long sysTime = ltErrorResponse.getSysTime();

        // When returnCode is 401, message and sysTime must be non-null. The stored offset is
        // server seconds minus local seconds: sysTime 1000 against a local 990 stores 10.
        // Returning true tells the caller to resend.
        if (returnCode == 401 && message.contains("Time difference")) {
            Long localTime = System.currentTimeMillis() / 1000;
            Long diffTime = sysTime - localTime;

            LTSetting.getInstance().setDiffTime(diffTime);
            return true;
        }
        return false;
    }

    /**
     * Always built for the LT_AA_URL host, whatever base URL the subclass uses.
     */
    public LTSocketFactory getLTSSLSocketFactory() {
        if(this.ltSocketFactory == null) {
            this.ltSocketFactory = new LTSocketFactory(LTSDK.getContext(), LTSDK.getLT_AA_URL());
        }
        return this.ltSocketFactory;
    }
}
