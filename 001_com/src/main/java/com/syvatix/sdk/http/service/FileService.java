/*
 * Retrofit calls that download, upload with PUT, or delete a file at a full URL supplied by the
 * caller, each emitting the raw response body.
 */
package com.syvatix.sdk.http.service;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileService {
    /**
     * Streaming leaves the body unbuffered, so the caller must read and close it.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @PUT
    Observable<ResponseBody> uploadFile(@Url String url, @Body RequestBody file);

    @DELETE
    Observable<ResponseBody> deleteFile(@Url String url);
}
