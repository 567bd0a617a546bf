/*
 * Holds a parsed IQ reply: the command name in item and a JSON body, turned into typed response
 * objects. toQueryResult(listener) first reads the body as an error response. A blank error
 * description counts as success, whatever the return code. On success the command name picks the
 * response class, and the result goes to the listener; otherwise an LTErrorInfo is built from the
 * code and description. Message and vote listings are assembled by hand from a generic map, while
 * other commands are deserialized straight into their class, with the stanza ID copied in as the
 * transaction ID.
 */
package com.syvatix.sdk.im.packet;

import com.syvatix.sdk.im.LTIMErrorResponse;
import com.syvatix.sdk.im.message.IncomingMessageHandler;
import com.syvatix.sdk.im.message.LTCreateVoteResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTQueryCapabilityResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelMembersResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelReadInfoResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageAttrResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadCountResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadUsersResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;
import com.syvatix.sdk.im.queries.LTQueryPlusMenuListResponse;
import com.syvatix.sdk.im.queries.LTQueryUnreadChannelsResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse;
import com.syvatix.sdk.im.queries.LTQueryUserDeviceNotifyResponse;
import com.syvatix.sdk.im.queries.LTQueryUserProfileResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteOptionResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteResponse;
import com.syvatix.sdk.im.users.LTDownloadPlusMenuResponse;
import com.syvatix.sdk.im.users.LTUserDeviceMuteResponse;
import com.syvatix.sdk.im.users.LTUserDeviceNotifyPreviewResponse;
import com.syvatix.sdk.im.users.LTUserDeviceNotifySoundResponse;
import com.syvatix.sdk.im.users.LTUserPushTokenResponse;
import com.syvatix.sdk.im.video.LTCheckMeetPasswordResponse;
import com.syvatix.sdk.im.video.LTCreateMeetRoomResponse;
import com.syvatix.sdk.im.video.LTCreateScheduledMeetResponse;
import com.syvatix.sdk.im.video.LTQueryMeetRoomInfoResponse;
import com.syvatix.sdk.im.video.LTSetMeetSignalResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.extensions.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.util.XmppStringUtils;

public class QueryPacketResponse extends IQ {

    /**
     * Separate from the stanza ID. The parse methods take the transaction ID from getStanzaId, not
     * from this field.
     */
    private String transID;
    private String toUserID;
    /**
     * Command name. toQueryResult dereferences it, so it must be set before parsing.
     */
    private String item;
    private String body;


    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getToUserID() {
        return toUserID;
    }

    public void setToUserID(String toUserID) {
        this.toUserID = toUserID;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public QueryPacketResponse(String element) {
        // The namespace is derived from the element, e.g. "query" gives "jabber:iq:query".
        super(element, "jabber:iq:" + element);
    }

    @Override
    public IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml)
    {
        // Serializes in the same shape as QueryPacketRequest: an item attribute followed by
        // escaped body text.
        xml.attribute("item", this.getItem());
        xml.rightAngleBracket();

        if (this.body != null)
            xml.escape(this.body);

        return xml;
    }

    /**
     *  function to parse multiple different query message
     */
    @SneakyThrows
    public <T extends LTIQResponse> LTCallbackResultListener<T> toQueryResult(LTCallbackResultListener<T> listener) {
        /**
         *  item中的冒號換成底線後，用來判斷要解析成哪一種回應
         */
        String command = this.item.replace(":", "_");

        // @SneakyThrows lets Jackson's IOException escape unchecked from here and from the typed
        // reads below.
        LTIMErrorResponse errorResponse = DataObjectMapper.getInstance().readValue(this.body, LTIMErrorResponse.class);

        if (StringsKt.isNullOrEmpty(errorResponse.getErrorDescript())) {

            // Default for commands not listed below. Unlike the typed branches, this result gets
            // no transaction ID.
            LTIQResponse result = DataObjectMapper.getInstance().readValue(this.body, LTIQResponse.class);

            if (command.equals("juiker_iq_queryMessage")) {

                // Message listings need per-message parsing, so they bypass the plain class
                // mapping.
                result = toQueryMessageResult();

            } else if (command.equals("query_vote_list")) {

                result = toQueryVoteResult();

            } else if (command.equals("query_vote_options")) {

                result = toQueryResult(LTQueryVoteOptionResponse.class);

            } else if (command.equals("juiker_iq_queryChannelReadInfo")) {

                result = toQueryResult(LTQueryChannelReadInfoResponse.class);

            } else if (command.equals("juiker_iq_listChannelsReadTime")) {

                result = toQueryResult(LTQueryChannelsReadTimeResponse.class);

            } else if (command.equals("juiker_iq_listChannels") || command.equals("juiker_iq_listCorpChannels")) {

                result = toQueryResult(LTQueryChannelsResponse.class);

            } else if (command.equals("get_user_unread_channels")) {

                result = toQueryResult(LTQueryUnreadChannelsResponse.class);

            } else if (command.equals("query_message_read_users")) {

                result = toQueryResult(LTQueryMessageReadUsersResponse.class);

            } else if (command.equals("juiker_iq_queryUserID") || command.equals("juiker_iq_queryPhoneNumberByUserID")) {

                result = toQueryResult(LTQueryUserDataResponse.class);

            } else if (command.equals("get_device_notify")) {

                result = toQueryResult(LTQueryUserDeviceNotifyResponse.class);

            } else if (command.equals("query_message_read_count")) {

                result = toQueryResult(LTQueryMessageReadCountResponse.class);

            } else if (command.equals("juiker_iq_listChannelMembers")) {

                result = toQueryResult(LTQueryChannelMembersResponse.class);

            } else if (command.equals("query_user_profile")) {

                result = toQueryResult(LTQueryUserProfileResponse.class);

            } else if (command.equals("query_conf_room")) {

                result = toQueryResult(LTQueryMeetRoomInfoResponse.class);

            } else if (command.equals("start_conf_room")) {

                result = toQueryResult(LTCreateMeetRoomResponse.class);

            } else if (command.equals("update_conf_room")) {

                result = toQueryResult(LTCreateMeetRoomResponse.class);

            } else if (command.equals("dismiss_conf_room")) {

                // Uses the base class but still copies the stanza ID in, unlike the default above.
                result = toQueryResult(LTIQResponse.class);

            } else if (command.equals("check_conf_room_password")) {

                result = toQueryResult(LTCheckMeetPasswordResponse.class);

            } else if (command.equals("set_conf_room_signal")) {

                result = toQueryResult(LTSetMeetSignalResponse.class);

            } else if (command.equals("set_device_push_token")) {

                result = toQueryResult(LTUserPushTokenResponse.class);

            } else if (command.equals("set_device_mute")) {

                result = toQueryResult(LTUserDeviceMuteResponse.class);

            } else if (command.equals("set_device_notify_sound")) {

                result = toQueryResult(LTUserDeviceNotifySoundResponse.class);

            } else if (command.equals("set_device_notify_preview")) {

                result = toQueryResult(LTUserDeviceNotifyPreviewResponse.class);

            } else if (command.equals("download_plus_menu")) {

                result = toQueryResult(LTDownloadPlusMenuResponse.class);

            } else if (command.equals("query_plus_menu_list")) {

                result = toQueryResult(LTQueryPlusMenuListResponse.class);

            } else if (command.equals("query_messages_attr")) {

                result = toQueryResult(LTQueryMessageAttrResponse.class);

            } else if (command.equals("query_capability")) {

                result = toQueryResult(LTQueryCapabilityResponse.class);

            } else if (command.equals("create_scheduled_meet")) {

                result = toQueryResult(LTCreateScheduledMeetResponse.class);

            } else if (command.equals("update_scheduled_meet")) {

                result = toQueryResult(LTCreateScheduledMeetResponse.class);

            } else if (command.equals("delete_scheduled_meet")) {

                result = toQueryResult(LTIQResponse.class);

            }

            if (listener != null) {
                // The cast is unchecked. The listener's type must fit the class the command maps
                // to, or the caller meets a ClassCastException.
                listener.onResult((T) result);
            }
        }
        else {
            // Error path: the server's return code and description become a response error.
            LTErrorInfo error = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR,
                    errorResponse.getReturnCode(), errorResponse.getErrorDescript());
            if (listener != null) {
                listener.onError(error);
            }
        }


        // Returns the same listener so callers can chain on it.
        return listener;
    }

    /**
     *  function to parse multiple different query message
     */
    @SneakyThrows
    public <T extends LTIQResponse> T toQueryResult(Class<T> valueType) {
        // Deserializes the whole body into the requested class, then sets its transaction ID from
        // the stanza ID.
        T result = DataObjectMapper.getInstance().readValue(this.body, valueType);
        result.setTransID(this.getStanzaId());
        return result;
    }

    @SneakyThrows
    public LTQueryMessageResponse toQueryMessageResult() {
        LTQueryMessageResponse response = new LTQueryMessageResponse();

        response.setTransID(this.getStanzaId());

        // Local part of the recipient JID: "user@host/res" gives "user". Each listed message is
        // parsed with it.
        String toUserID = XmppStringUtils.parseLocalpart(this.getTo().toString());

        Map<String,Object> resultJson = DataObjectMapper.getInstance().readValue(this.body, Map.class);

        // Each field is copied only when its JSON value has the expected Java type. A value of any
        // other type, such as a number that is not a Long, is skipped.
        if (resultJson.get("markTS") != null && resultJson.get("markTS") instanceof Long)
            response.setMarkTS((Long)resultJson.get("markTS"));

        if (resultJson.get("chID") != null && resultJson.get("chID") instanceof String)
            response.setChID((String)resultJson.get("chID"));

        if (resultJson.get("count") != null && resultJson.get("count") instanceof Integer)
            response.setCount((Integer)resultJson.get("count"));

        if (resultJson.get("messages") != null) {
            // Each entry is converted by IncomingMessageHandler, so listed messages are built the
            // same way as live incoming ones.
            response.setMessages(parseMessagesType(toUserID, (List<Map<String, Object>>)resultJson.get("messages")));
        }

        return response;
    }

    @SneakyThrows
    public LTQueryVoteResponse toQueryVoteResult() {
        LTQueryVoteResponse response = new LTQueryVoteResponse();

        response.setTransID(this.getStanzaId());

        XmppStringUtils.parseLocalpart(this.getTo().toString());

        Map<String,Object> resultJson = DataObjectMapper.getInstance().readValue(this.body, Map.class);

        // Same type-checked copying as in the message listing.
        if (resultJson.get("markTS") != null && resultJson.get("markTS") instanceof Long)
            response.setMarkTS((Long)resultJson.get("markTS"));

        if (resultJson.get("chID") != null && resultJson.get("chID") instanceof String)
            response.setChID((String)resultJson.get("chID"));

        if (resultJson.get("count") != null && resultJson.get("count") instanceof Integer)
            response.setCount((Integer)resultJson.get("count"));

        if (resultJson.get("votes") != null) {
            // The votes list, when present, replaces the response's votes with converted entries.
            response.setVotes(parseVoteMessages((List<Map<String, Object>>)resultJson.get("votes")));
        }

        return response;
    }

    /**
     * Converts each vote map with Jackson's convertValue, keeping the server's order.
     */
    private List<LTCreateVoteResponse> parseVoteMessages(List<Map<String, Object>> votes) {
        List<LTCreateVoteResponse> voteDataList = new ArrayList<LTCreateVoteResponse>();

        for (Map<String, Object> vote : votes) {
            voteDataList.add(DataObjectMapper.getInstance().convertValue(vote, LTCreateVoteResponse.class));
        }

        return voteDataList;
    }

    /**
     * Keeps the server's order. Every entry is added, including whatever IncomingMessageHandler
     * returns for it.
     */
    private List<LTMessageResponse> parseMessagesType(String toUserID, List<Map<String, Object>> messages) {
        List<LTMessageResponse> messageDataList = new ArrayList<LTMessageResponse>();

        for (Map<String, Object> message : messages) {
            LTMessageResponse messageData = IncomingMessageHandler.parseMessagesType(toUserID, message);

            messageDataList.add(messageData);
        }

        return messageDataList;
    }


}
