/*
 * Retrofit calls that post to a caller-given relative path and return either a raw string or a
 * parsed link response.
 */
package com.syvatix.sdk.http.service;

import com.syvatix.sdk.http.request.StorageLinkData;
import com.syvatix.sdk.http.response.StorageLinkResponse;
import com.syvatix.sdk.storage.LTStorageAction;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StorageService {
    /**
     * The two overloads differ only by body type; encoded = true sends slashes in the path without
     * escaping them.
     */
    @POST("{link}")
    Observable<String> getLink(@Path(value = "link", encoded = true) String url, @Body LTStorageAction storageAction);

    @POST("{link}")
    Observable<StorageLinkResponse> getLink(@Path(value = "link", encoded = true) String url, @Body StorageLinkData storageLinkData);
}
