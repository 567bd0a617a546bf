/*
 * Provides a user's access token as an Observable. A stored token is reused until ten minutes
 * before its expiry time; otherwise a new one is requested through AAHttpClientHelper. The expiry
 * is read from the exp claim in the token's JWT payload. Token and expiry are saved through
 * LTUserManager and on the UserEntity held here, so later getToken calls on this manager reuse
 * them.
 */
package com.syvatix.sdk.http.manager;

import android.util.Base64;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.syvatix.sdk.http.AAHttpClientHelper;
import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.LTLog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class AccessTokenManager {

    /**
     * Safety margin of 10 × 60 × 1000 = 600,000 ms taken off the expiry time.
     */
    private final Long ACCESS_TIME = 10*60*1000L;
    private final UserEntity user;

    public AccessTokenManager(String userID) {
        // The user is looked up once; getToken reads and updates this same object.
        user = LTUserManager.getInstance().getUser(userID);
    }

    public Observable<String> getToken() {
        // Example: with an expiry time of 5,000,000 ms the cached token is returned while the
        // clock reads up to 4,400,000; an empty token or a null or zero time always goes to the
        // server.
        if(!Strings.isNullOrEmpty(user.getAccessToken()) && user.getAccessTokenTime()!=null && user.getAccessTokenTime()!=0 && System.currentTimeMillis() <= user.getAccessTokenTime() - ACCESS_TIME) {
            return Observable.just(user.getAccessToken());
        } else {
            return getTokenByServer();
        }
    }

    private Observable<String> getTokenByServer() {

        LTRequest request = new LTRequest();
        request.setUserID(user.getUserID());
        request.setUuid(user.getUuid());

        return AAHttpClientHelper.getInstance().getUserService().getAccessTokenBasic(request)
                .flatMap(accessTokenResponse -> {
                    // Any return code other than 0 yields an empty string instead of an error.
                    if (accessTokenResponse.getReturnCode() == 0) {
                        String accessToken_response = accessTokenResponse.getAccessToken();
                        return getTokenTime(accessToken_response)
                                .map(updateTime -> {
                                    LTUserManager.getInstance().updateAccessToken(user.getUserID(),accessToken_response, updateTime);
                                    user.setAccessToken(accessToken_response);
                                    user.setAccessTokenTime(updateTime);
                                    return accessToken_response;
                                });
                    }
                    return Observable.just("");
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LTLog.e("AccessTokenManager", throwable.getMessage());
                    }
                });
    }

    private Observable<Long> getTokenTime(String token) {
        return Observable.create(emitter -> {
            // The JWT's second dot-separated part holds the JSON payload; fewer than three parts
            // ends in an error.
            String[] split_string = token.split("\\.");
            if(split_string.length>2){
                String base64EncodedBody = split_string[1];
                // The payload uses the URL-safe alphabet, so '-' and '_' are mapped back to '+'
                // and '/' before decoding.
                base64EncodedBody = base64EncodedBody.replace("-", "+");
                base64EncodedBody = base64EncodedBody.replace("_", "/");
                String payload=new String(android.util.Base64.decode(base64EncodedBody, Base64.NO_WRAP),"UTF-8");
                Gson gson = new Gson();
                JWTObject jwtObject = gson.fromJson(payload,JWTObject.class);
                // exp is in seconds and the stored time in milliseconds, so exp 2,000 becomes
                // 2,000,000.
                Long exp = jwtObject.exp * 1000;
                emitter.onNext(exp);
                emitter.onComplete();
            } else {
                LTErrorInfo ltErrorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR,"token error");
                emitter.onError(ltErrorInfo);
            }
        });

    }

    /**
     * Gson target for the payload; only exp is read.
     */
    private static class JWTObject {
        String id;
        String jti;
        String iss;
        String aud;
        String sub;
        Long exp;
        Long iat;
        String token_type;
        String scope;
        String deviceID;
    }
}
