/*
 * Posts a request map to the fixed /rest path with the command name in the Command header and
 * returns the reply as a map.
 */
package com.syvatix.sdk.http.service;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IMService {
    @POST("/rest")
    Observable<Map<String, Object>> request(@Header("Command") String url, @Body Map<String, Object> requestBody);
}
