/*
 * Declares the call service's endpoints as Retrofit POST methods, each sending its argument as the
 * request body and returning an RxJava Observable of the parsed reply. CallWebAPI either
 * subscribes to these directly or flatMaps them through its return-code checks. Paths beginning
 * with a slash replace the base URL's path, while the ones beginning with feedback/ and status/
 * are resolved relative to it.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.http.response.LTResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CallWebService {

    /**
     * The group call ID fills the {id} segment of the path.
     */
    @POST("/OPM/call/group/{id}")
    Observable<APIResponse> getGroupCall(@Path("id") String groupCallID,
                                         @Body GroupCallRequest groupCallRequest);

    @POST("/OPM/setCallPermission")
    Observable<LTResponse> blockCall(@Body BlockCallRequest blockCallRequest);

    @POST("/OPM/deleteCallPermission")
    Observable<LTResponse> unBlockCall(@Body BlockCallRequest blockCallRequest);

    @POST("/OPM/getCallPermission")
    Observable<BlockListResponse> getBlockList(@Body BlockCallRequest blockCallRequest);

    @POST("feedback/setClientVoipQualityLog")
    Observable<APIResponse> uploadCallQuality(@Body CallQualityRequest callQualityRequest);

    @POST("status/queryCDR")
    Observable<CDRResponse> requestCDR(@Body CDRRequest cdrRequest);

    @POST("status/getSipPasswd")
    Observable<SipPasswordResponse> requestSipPassword(@Body LTRequest request);
}
