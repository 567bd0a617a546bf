/*
 * Wraps the server's meeting commands as RxJava Observables over the imManager field inherited
 * from BaseAPI: room query, create, update, dismiss, password check, call signals, invites and
 * scheduled meetings. Most public methods wait for checkIMManger() to emit, then build a key map
 * and pass it to sendQuery. sendQuery turns the callback-based imManager.sendQuery into a one-shot
 * Observable. Room queries and call signals check the connection state instead: they send an IQ
 * when connected, or call imManager.sendIMHttpClientRequest when not and convert the JSON reply
 * through DataObjectMapper. Some replies have their status codes rewritten before callers see
 * them.
 */
package com.syvatix.sdk.im.video;

import com.syvatix.sdk.im.BaseAPI;
import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.message.LTMeetInviteMessage;
import com.syvatix.sdk.im.message.LTMessageType;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.extensions.StringsKt;

import io.reactivex.Observable;

import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jivesoftware.smack.packet.IQ;

public class LTMeetHelper extends BaseAPI {

    /**
     * Stores the manager in the inherited imManager field, which every request path here reads; it
     * must be non-null, because queryMeetRoom and setConfRoomSignal call isConnected() on it
     * directly.
     */
    public LTMeetHelper(LTIMManager imManager) {
        this.imManager = imManager;
    }

    /*-- Public Method --*/

    /**
     * 透過 chID 查詢會議室資訊
     *
     * @param transID Transaction ID
     * @param chID    Channel ID
     * @return {@link LTQueryMeetRoomInfoResponse}
     */
    public Observable<LTQueryMeetRoomInfoResponse> queryMeetRoomInfoByChID(@NonNull String transID,
                                                                           @NonNull String chID) {
        // Only chID is sent; queryMeetRoom chooses between the IQ and HTTP transports.
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put("chID", chID);
        return queryMeetRoom(transID, keyMap);
    }

    /**
     * 透過 meetID 查詢會議室資訊
     *
     * @param transID Transaction ID
     * @param meetID  Conference Room ID
     * @return {@link LTQueryMeetRoomInfoResponse}
     */
    public Observable<LTQueryMeetRoomInfoResponse> queryMeetRoomInfoByMeetID(@NonNull String transID,
                                                                             @NonNull String meetID) {
        // Same query as by channel, but keyed by meetID; the two keys are never sent together.
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put("meetID", meetID);
        return queryMeetRoom(transID, keyMap);
    }


    /**
     * 建立會議室
     *
     * @param transID    Transaction ID
     * @param chID       要進行會議的 Channel ID
     * @param memberOnly 是否只允許聊天室成員進入會議
     * @param startTime  會議開始時間毫秒數
     * @param duration   會議持續時間毫秒數
     * @return {@link LTCreateMeetRoomResponse}
     */
    public Observable<LTCreateMeetRoomResponse> createMeetRoom(@NonNull String transID, @NonNull String chID,
                                                               boolean memberOnly, Long startTime, Long duration) {
        // The key map is built inside flatMap, so nothing is read, including the user's server
        // list, until checkIMManger() emits; if it errors, no request is sent.
        return checkIMManger()
                .flatMap(im -> {
                    Map<String, Object> keyMap = new HashMap<>();
                    keyMap.put("chID", chID);
                    keyMap.put("memberOnly", memberOnly);

                    // A null startTime or duration leaves its key out of the request instead of
                    // sending a null value.
                    if (startTime != null) {
                        keyMap.put("startTime", startTime);
                    }

                    // The current user's server list must be non-empty: nextInt(0) throws
                    // IllegalArgumentException, and flatMap passes that to the subscriber as an
                    // error.
                    List<String> servers = LTUserManager.getInstance()
                            .getUserEntity(getUserID()).getMeetServerList();
                    // Picks one server uniformly at random; with three entries, nextInt(3) yields
                    // index 0, 1 or 2.
                    String meetServer = servers.get(new SecureRandom().nextInt(servers.size()));
                    if (!StringsKt.isNullOrEmpty(meetServer)) {
                        // new URL throws MalformedURLException when the string has no valid
                        // protocol, and flatMap passes that to the subscriber as an error. Only
                        // the host goes into the request, without scheme, port or path.
                        URL url = new URL(meetServer);
                        keyMap.put("domain", url.getHost());
                    }

                    if (duration != null) {
                        keyMap.put("duration", duration);
                    }

                    // T is inferred as LTCreateMeetRoomResponse from this method's return type;
                    // the actual reply object comes from imManager.sendQuery.
                    return sendQuery(IQ.Type.set, "start_conf_room", transID, keyMap);
                });
    }

    /**
     * 修改會議室對應之會議設定
     *
     * @param transID    Transaction ID
     * @param meetID     會議室 ID
     * @param memberOnly 是否只允許聊天室成員進入會議
     * @param startTime  會議開始時間毫秒數
     * @param duration   會議持續時間毫秒數
     * @return {@link LTCreateMeetRoomResponse}
     */
    public Observable<LTCreateMeetRoomResponse> updateMeetRoom(@NonNull String transID, @NonNull String meetID,
                                                               boolean memberOnly, Long startTime, Long duration) {
        return checkIMManger()
                .flatMap(im -> {
                    // Unlike createMeetRoom, no domain is sent; the room is named by meetID,
                    // memberOnly is always sent, and a null startTime or duration is left out.
                    Map<String, Object> keyMap = new HashMap<>();
                    keyMap.put("meetID", meetID);
                    keyMap.put("memberOnly", memberOnly);

                    if (startTime != null) {
                        keyMap.put("startTime", startTime);
                    }

                    if (duration != null) {
                        keyMap.put("duration", duration);
                    }

                    // Uses the same reply type as room creation.
                    return sendQuery(IQ.Type.set, "update_conf_room", transID, keyMap);
                });
    }

    /**
     * 解散會議室
     *
     * @param transID Transaction ID
     * @param meetID  會議室ID
     * @return {@link LTIQResponse}
     */
    public Observable<LTIQResponse> dismissMeetRoom(@NonNull String transID,
                                                    @NonNull String meetID) {
        return checkIMManger()
                .flatMap(im -> {
                    // Only meetID is sent; the reply is the base LTIQResponse with no extra
                    // fields.
                    Map<String, Object> keyMap = new HashMap<>();
                    keyMap.put("meetID", meetID);
                    return sendQuery(IQ.Type.set, "dismiss_conf_room", transID, keyMap);
                });
    }

    /**
     * 檢查會議室密碼
     *
     * @param transID  Transaction ID
     * @param meetID   會議室ID
     * @param password 會議室密碼
     * @return {@link LTCheckMeetPasswordResponse}
     */
    public Observable<LTCheckMeetPasswordResponse> checkMeetRoomPassword(@NonNull String transID,
                                                                         @NonNull String meetID,
                                                                         @NonNull String password) {
        return checkIMManger()
                .flatMap(im -> {
                    Map<String, Object> keyMap = new HashMap<>();
                    keyMap.put("meetID", meetID);
                    keyMap.put("password", password);
                    // The explicit type argument fixes T as LTCheckMeetPasswordResponse, so the
                    // next map step can read and set meetStatus. This command is a get IQ, unlike
                    // the set IQs used to change rooms.
                    return this.<LTCheckMeetPasswordResponse>sendQuery(IQ.Type.get, "check_conf_room_password", transID, keyMap);
                })
                .map(ltCheckMeetPasswordResponse -> {
                    //會議室存在即表示密碼驗證成功
                    if (ltCheckMeetPasswordResponse.getMeetStatus() == LTMeetStatus.MEET_ROOM_EXIST) {
                        // A room-exists code from this command becomes MEET_PASSWORD_SUCCESS;
                        // every other status passes through unchanged.
                        ltCheckMeetPasswordResponse.setMeetStatus(LTMeetStatus.MEET_PASSWORD_SUCCESS);
                    }
                    return ltCheckMeetPasswordResponse;
                });
    }

    /**
     * 接受會議
     *
     * @param transID Transaction ID
     * @param chID    要進行會議的 Channel ID
     * @param meetID  會議室ID
     * @param callerID 發起人user name，創建meeting與send meet notify訊號發起人需相同，不會進行確認
     * @param callerNickName 發起人nickName，若沒有則填null
     * @param subject 會議主題
     * @return {@link LTSetMeetSignalResponse}
     */
    public Observable<LTSetMeetSignalResponse> answerMeet(
            @NonNull String transID, @NonNull String chID, @NonNull String meetID,
            @NonNull String callerID, String callerNickName, @NonNull String subject)
    {
        // The four signal methods differ only in msgType, and this one sends TYPE_ANSWER_MEET's
        // value. The parameter map is emitted first, then flatMap sends it through
        // setConfRoomSignal, which chooses IQ or HTTP.
        return getConfRoomSignalParams(chID, meetID, callerID, callerNickName, subject, LTMessageType.TYPE_ANSWER_MEET.getValue())
                .flatMap(map -> setConfRoomSignal(transID, map));
    }

    /**
     * 拒絕會議
     *
     * @param transID Transaction ID
     * @param chID    要進行會議的 Channel ID
     * @param meetID  會議室ID
     * @param callerID 發起人user name，創建meeting與send meet notify訊號發起人需相同，不會進行確認
     * @param callerNickName 發起人nickName，若沒有則填null
     * @param subject 會議主題
     * @return {@link LTSetMeetSignalResponse}
     */
    public Observable<LTSetMeetSignalResponse> rejectMeet(
            @NonNull String transID, @NonNull String chID, @NonNull String meetID,
            @NonNull String callerID, String callerNickName, @NonNull String subject)
    {
        // Same flow as answerMeet, using the TYPE_REJECT_MEET value.
        return getConfRoomSignalParams(chID, meetID, callerID, callerNickName, subject, LTMessageType.TYPE_REJECT_MEET.getValue())
                .flatMap(map -> setConfRoomSignal(transID, map));
    }

    /**
     * 忙線中
     *
     * @param transID Transaction ID
     * @param chID    要進行會議的 Channel ID
     * @param meetID  會議室ID
     * @param callerID 發起人user name，創建meeting與send meet notify訊號發起人需相同，不會進行確認
     * @param callerNickName 發起人nickName，若沒有則填null
     * @param subject 會議主題
     * @return {@link LTSetMeetSignalResponse}
     */
    public Observable<LTSetMeetSignalResponse> busyMeet(
            @NonNull String transID, @NonNull String chID, @NonNull String meetID,
            @NonNull String callerID, String callerNickName, @NonNull String subject)
    {
        // Same flow as answerMeet, using the TYPE_MEET_BUSY value.
        return getConfRoomSignalParams(chID, meetID, callerID, callerNickName, subject, LTMessageType.TYPE_MEET_BUSY.getValue())
                .flatMap(map -> setConfRoomSignal(transID, map));
    }

    /**
     * 忽略會議
     *
     * @param transID Transaction ID
     * @param chID    要進行會議的 Channel ID
     * @param meetID  會議室ID
     * @param callerID 發起人user name，創建meeting與send meet notify訊號發起人需相同，不會進行確認
     * @param callerNickName 發起人nickName，若沒有則填null
     * @param subject 會議主題
     * @return {@link LTSetMeetSignalResponse}
     */
    public Observable<LTSetMeetSignalResponse> ignoreMeet(
            @NonNull String transID, @NonNull String chID, @NonNull String meetID,
            @NonNull String callerID, String callerNickName, @NonNull String subject)
    {
        // Same flow as answerMeet, using the TYPE_MEET_IGNORE value.
        return getConfRoomSignalParams(chID, meetID, callerID, callerNickName, subject, LTMessageType.TYPE_MEET_IGNORE.getValue())
                .flatMap(map -> setConfRoomSignal(transID, map));
    }

    /**
     * 發送會議邀請訊息
     *
     * @param meetMessage {@link LTMeetInviteMessage}
     * @return {@link LTSendMessageResponse}
     */
    public Observable<LTSendMessageResponse> sendMeetInviteMessage(@NonNull LTMeetInviteMessage meetMessage) {
        // Invites go out as a chat message through the message helper, not as an IQ command; the
        // send starts only after checkIMManger() emits.
        return checkIMManger()
                .flatMap(im -> sendQueryMessage(meetMessage));
    }

    /**
     * para key:
     * "chIDs" :  [""],
     * "userIDs": [""],
     * "memberOnly": true,
     * "startTime": 1655269238955,
     * "duration": 459000610,
     * "canJoinEarly": true,
     * "canJoinAfter": false,
     * "canEditBooking": false
     * "kickOnEnd": false,
     * "extInfo": ""
     *
     * @return {@link LTCreateScheduledMeetResponse}
     */
    public Observable<LTCreateScheduledMeetResponse> createScheduledMeet(
            @NonNull String transID,
            List<String> chIDs,
            List<String> userIDs,
            Boolean memberOnly,
            Long startTime,
            Long duration,
            Boolean canJoinEarly,
            Boolean canJoinAfter,
            Boolean canEditBooking,
            Boolean kickOnEnd,
            String extInfo)
    {
        // Unlike createMeetRoom, null Boolean, Long and String arguments still go into the map, so
        // they are sent as null values instead of being left out.
        return checkIMManger()
                .flatMap(imManager -> {
                    Map<String, Object> map = new HashMap<>();

                    // chIDs and userIDs must be non-null, because isEmpty() is called on them; a
                    // null list throws NullPointerException inside flatMap, which reaches the
                    // subscriber as an error. An empty list leaves its key out.
                    if (!chIDs.isEmpty()) {
                        map.put("chIDs", chIDs);
                    }

                    if (!userIDs.isEmpty()) {
                        map.put("userIDs", userIDs);
                    }

                    map.put("memberOnly", memberOnly);
                    map.put("startTime", startTime);
                    map.put("duration", duration);
                    map.put("canJoinEarly", canJoinEarly);
                    map.put("canJoinAfter", canJoinAfter);
                    map.put("canEditBooking", canEditBooking);
                    map.put("kickOnEnd", kickOnEnd);
                    map.put("extInfo", extInfo);

                    // Same random server choice as createMeetRoom, with the same need for a
                    // non-empty list and a parseable URL.
                    List<String> servers = LTUserManager.getInstance()
                            .getUserEntity(getUserID()).getMeetServerList();
                    String meetServer = servers.get(new SecureRandom().nextInt(servers.size()));

                    if (!StringsKt.isNullOrEmpty(meetServer)) {
                        URL url = new URL(meetServer);
                        map.put("domain", url.getHost());
                    }

                    return sendQuery(IQ.Type.set, "create_scheduled_meet", transID, map);
                });
    }

    /**
     * para key:
     * "meetID": "謝謝你會議100",
     * "chIDs" :  [""],
     * "userIDs": [""],
     * "memberOnly": true,
     * "startTime": 1655269238955,
     * "duration": 459000610,
     * "canJoinEarly": true,
     * "canJoinAfter": false,
     * "canEditBooking": false,
     * "kickOnEnd": false,
     * "extInfo": ""
     *
     * @return {@link LTCreateScheduledMeetResponse}
     */
    public Observable<LTCreateScheduledMeetResponse> updateScheduledMeet(
            @NonNull String transID,
            String meetID,
            List<String> chIDs,
            List<String> userIDs,
            Boolean memberOnly,
            Long startTime,
            Long duration,
            Boolean canJoinEarly,
            Boolean canJoinAfter,
            Boolean canEditBooking,
            Boolean kickOnEnd,
            String extInfo)
    {
        return checkIMManger()
                .flatMap(imManager -> {
                    Map<String, Object> map = new HashMap<>();

                    // meetID must be non-null; an empty meetID is dropped from the map, so the
                    // request then carries no room identifier.
                    if (!meetID.isEmpty()) {
                        map.put("meetID", meetID);
                    }

                    if (!chIDs.isEmpty()) {
                        map.put("chIDs", chIDs);
                    }

                    if (!userIDs.isEmpty()) {
                        map.put("userIDs", userIDs);
                    }

                    // No domain is sent on update; every booking field is put into the map even
                    // when it is null.
                    map.put("memberOnly", memberOnly);
                    map.put("startTime", startTime);
                    map.put("duration", duration);
                    map.put("canJoinEarly", canJoinEarly);
                    map.put("canJoinAfter", canJoinAfter);
                    map.put("canEditBooking", canEditBooking);
                    map.put("kickOnEnd", kickOnEnd);
                    map.put("extInfo", extInfo);

                    return sendQuery(IQ.Type.set, "update_scheduled_meet", transID, map);
                });
    }

    /**
     * para key:
     * "meetID": "謝謝你會議100"
     *
     * @return {@link LTIQResponse}
     */
    public Observable<LTIQResponse> deleteScheduledMeet(@NonNull String transID,
                                                        String meetID) {
        return checkIMManger()
                .flatMap(imManager -> {
                    Map<String, Object> map = new HashMap<>();

                    // An empty meetID is left out, and a null meetID throws inside flatMap, which
                    // the subscriber receives as an error.
                    if (!meetID.isEmpty()) {
                        map.put("meetID", meetID);
                    }

                    return sendQuery(IQ.Type.set, "delete_scheduled_meet", transID, map);
                });
    }


    /*-- Private Method --*/

    private Observable<LTQueryMeetRoomInfoResponse> queryMeetRoom(@NonNull String transID, @NonNull Map<String, Object> data) {
        // isConnected() is checked once, when this method is called, not when the Observable is
        // subscribed; a connection that drops or returns in between does not switch the path. The
        // IQ branch returns the reply without the chIDs and status changes made on the HTTP
        // branch.
        if (imManager.isConnected()) {
            return checkIMManger()
                    .flatMap(im -> sendQuery(IQ.Type.get, "query_conf_room", transID, data));
        } else {
            // Without a connection, the command name and map go over HTTP, and the raw JSON is
            // converted to LTQueryMeetRoomInfoResponse here.
            return imManager
                    .sendIMHttpClientRequest("query_conf_room", data)
                    .map(jsonObject -> {
                        LTQueryMeetRoomInfoResponse ltQueryMeetRoomInfoResponse = DataObjectMapper
                                .getInstance()
                                .convertValue(jsonObject, LTQueryMeetRoomInfoResponse.class);

                        // Adds each room's single chID to its chIDs list, creating the list when
                        // it is null, so callers can read channels from chIDs alone; for example,
                        // chID "a" with chIDs ["b"] becomes ["b", "a"]. Rooms with a null or empty
                        // chID are left as they are.
                        List<LTMeetRoomInfoResponse> returnList = ltQueryMeetRoomInfoResponse.getResult();
                        if (returnList != null && !returnList.isEmpty()) {
                            for (LTMeetRoomInfoResponse info : returnList) {
                                if (!StringsKt.isNullOrEmpty(info.chID)) {
                                    List<String> chIDs = info.chIDs != null ? info.chIDs
                                            : new ArrayList<>();
                                    chIDs.add(info.chID);
                                    info.chIDs = chIDs;
                                }
                            }
                        }

                        return ltQueryMeetRoomInfoResponse;
                    })
                    .map(ltQueryMeetRoomInfoResponse -> {
                        //將 MEET_ROOM_CREATE_SUCCESS 統一設置為 MEET_ROOM_EXIST
                        if (ltQueryMeetRoomInfoResponse.getMeetStatus() == LTMeetStatus.MEET_ROOM_CREATE_SUCCESS) {
                            ltQueryMeetRoomInfoResponse.setMeetStatus(LTMeetStatus.MEET_ROOM_EXIST);
                        }
                        return ltQueryMeetRoomInfoResponse;
                    });
        }
    }

    private Observable<LTSetMeetSignalResponse> setConfRoomSignal(@NonNull String transID, @NonNull Map<String, Object> data) {
        // The connection state is read once, when this method is called, in the same way as in
        // queryMeetRoom.
        if (imManager.isConnected()) {
            return checkIMManger()
                    .flatMap(im -> sendQuery(IQ.Type.set, "set_conf_room_signal", transID, data)
                            .map(ltIqResponse -> {
                                // The cast expects imManager to produce an LTSetMeetSignalResponse
                                // for this command; a reply of another type throws
                                // ClassCastException, which reaches the subscriber as an error.
                                // success is set to true on any reply that arrives here, since
                                // failures come through onError instead.
                                LTSetMeetSignalResponse ltSetMeetSignalResponse = (LTSetMeetSignalResponse) ltIqResponse;
                                ltSetMeetSignalResponse.setSuccess(true);
                                return ltSetMeetSignalResponse;
                            }));
        } else {
            // The HTTP reply is converted as it stands, so success is not forced to true; it takes
            // the value from the converted JSON or the field's default.
            return imManager
                    .sendIMHttpClientRequest("set_conf_room_signal", data)
                    .map(jsonObject -> DataObjectMapper
                            .getInstance()
                            .convertValue(jsonObject, LTSetMeetSignalResponse.class));
        }
    }

    private Observable<Map<String, Object>> getConfRoomSignalParams(@NonNull String chID, @NonNull String meetID,
                                                                    @NonNull String callerID, String callerNickName,
                                                                    @NonNull String subject, int meetSignalMsgType) {
        // Emits the map once and completes, so the flatMap in each signal method sends exactly one
        // request. The map is built at subscription, not when the method is called. callerNickName
        // may be null and is then stored as a null value, which HashMap allows.
        return Observable.create(emitter -> {
            Map<String, Object> keyMap = new HashMap<>();
            keyMap.put("chID", chID);
            keyMap.put("msgType", meetSignalMsgType);
            keyMap.put("meetID", meetID);
            keyMap.put("callerID", callerID);
            keyMap.put("callerNickName", callerNickName);
            keyMap.put("subject", subject);
            emitter.onNext(keyMap);
            emitter.onComplete();
        });
    }

    private Observable<LTSendMessageResponse> sendQueryMessage(@NonNull LTMeetInviteMessage meetMessage) {
        // Bridges the message helper's callback to an Observable: one result followed by
        // completion, or an error carrying the LTErrorInfo. The send starts on each subscription,
        // so subscribing twice sends the message twice.
        return Observable.create(emitter ->
                imManager.getMessageHelper().sendMessage(meetMessage, new LTCallbackResultListener<LTSendMessageResponse>() {
                    @Override
                    public void onResult(LTSendMessageResponse result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(LTErrorInfo info) {
                        emitter.onError(info);
                    }
                }));
    }

    private <T extends LTIQResponse> Observable<T> sendQuery(@NonNull IQ.Type iqType, @NonNull String command,
                                                             @NonNull String transID, @NonNull Map<String, Object> data) {
        // Same bridge for IQ commands: each subscription makes one imManager.sendQuery call with
        // the fixed timeout and retry count below. T is chosen from the caller's context and is
        // not checked here.
        return Observable.create(emitter ->
                imManager.sendQuery(iqType, command, transID, data
                        , DEFAULT_QUERY_TIMEOUT, DEFAULT_RETRY_TIMES, new LTCallbackResultListener<T>() {
                            @Override
                            public void onResult(T result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(LTErrorInfo info) {
                                emitter.onError(info);
                            }
                        }));
    }

    private static String TAG = LTMeetHelper.class.getSimpleName();

    /**
     * Retry count passed to imManager.sendQuery for every command in this class.
     */
    private static final int DEFAULT_RETRY_TIMES = 0;
    /**
     * Timeout passed to imManager.sendQuery for every command; the unit is whatever that method
     * uses.
     */
    private static final int DEFAULT_QUERY_TIMEOUT = 60;
}
