/*
 * Retrofit calls for account setup: fetching credentials by license key, logging in, updating the
 * notification key, getting an access token and reading user status, each posting a JSON body to a
 * fixed path.
 */
package com.syvatix.sdk.http.service;

import com.syvatix.sdk.http.request.LTNotificationKeyRequest;
import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.http.request.LTUserStatusRequest;
import com.syvatix.sdk.http.request.License;
import com.syvatix.sdk.http.response.Credentials;
import com.syvatix.sdk.http.response.LTAccessTokenResponse;
import com.syvatix.sdk.http.response.LTResponse;
import com.syvatix.sdk.http.response.UserStatusResponse;
import com.syvatix.sdk.http.response.Wlogin;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserService {

    /**
     * LTCredentialManager.getCredentials consumes this result, checks its return code and stores
     * the credentials.
     */
    @POST("/oauth2/getCredentialsByLic")
    Observable<Credentials> getCredentials(@Body License license);

    @POST("/wlogin")
    Observable<Wlogin> getUsers(@Body LTRequest license);

    @POST("/updateKey")
    Observable<LTResponse> updateNotificationKey(@Body LTNotificationKeyRequest request);

    @POST("/oauth2/getUserTokenBasic")
    Observable<LTAccessTokenResponse> getAccessTokenBasic(@Body LTRequest request);

    @POST("/contacts/v2/getUserStatus")
    Observable<UserStatusResponse> getUserStatus(@Body LTUserStatusRequest request);
}
