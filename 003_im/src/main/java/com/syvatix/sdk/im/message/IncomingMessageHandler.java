/*
 * Turns each incoming XMPP message into a typed response object and hands it to the matching
 * LTIMManagerListener callback. handleStanza reads the recipient's local part and builds chat
 * stanzas directly. For every other stanza type it parses the JSON body and drops the stanza when
 * returnCode is non-zero. It then picks a response class from the stanza type and msgType through
 * getMessageClassbyMsgType, converts the stanza, runs it through ExtInfoParser, and dispatches by
 * looking up an enum constant by name. Each constant tests the response's runtime class before
 * calling the listener, so a response of any other class is not delivered. parseMessagesType uses
 * the same class choice for bodies that are already maps, and it returns the result instead of
 * dispatching it.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.im.LTIMManagerListener;
import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.channels.LTChannelPreferenceResponse;
import com.syvatix.sdk.im.channels.LTChannelProfileResponse;
import com.syvatix.sdk.im.channels.LTChannelUserProfileResponse;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTCreateNewsChannelResponse;
import com.syvatix.sdk.im.channels.LTDismissChannelResponse;
import com.syvatix.sdk.im.channels.LTInviteMemberResponse;
import com.syvatix.sdk.im.channels.LTJoinChannelResponse;
import com.syvatix.sdk.im.channels.LTKickMemberResponse;
import com.syvatix.sdk.im.channels.LTLeaveChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberRoleResponse;
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse;
import com.syvatix.sdk.im.users.LTModifyGraphResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.im.users.LTSetUserProfileResponse;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.StringFormatUtil;

import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;

import org.jivesoftware.smack.packet.Message;

public class IncomingMessageHandler {

    /**
     * Log tag for every LTLog call in this class. It is public, static and not final, so any code
     * can reassign it.
     */
    public static String TAG = "PacketReceiver";

    /**
     * There is one constant per stanza type name, and handleStanza looks each one up with valueOf,
     * so a constant's name must match the string it is given exactly, including case. Constants
     * without a body inherit the base sendToListener, which only logs.
     */
    public enum HandleIncomingXmppMessageStanza {
        chat {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                // The instanceof test guards the cast. A response converted into another class
                // because its msgType did not fit this stanza type reaches no callback and is not
                // logged either.
                if (response != null && listener != null && response instanceof LTChatResponse) {
                    listener.onIncomingChatMessage(to, (LTChatResponse) response);
                }
            }
        },
        create_channel {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTCreateChannelResponse) {
                    listener.onIncomingCreateChannel(to, (LTCreateChannelResponse) response);
                }
            }
        },
        dismiss_channel {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTDismissChannelResponse) {
                    listener.onIncomingDismissChannel(to, (LTDismissChannelResponse) response);
                }
            }
        },
        leave_channel {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTLeaveChannelResponse) {
                    listener.onIncomingLeaveChannel(to, (LTLeaveChannelResponse) response);
                }
            }
        },
        invite_member {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTInviteMemberResponse) {
                    listener.onIncomingInviteMember(to, (LTInviteMemberResponse) response);
                }
            }
        },
        answer_invitation {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTJoinChannelResponse) {
                    listener.onIncomingJoinChannel(to, (LTJoinChannelResponse) response);
                }
            }
        },
        kick_member {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTKickMemberResponse) {
                    listener.onIncomingKickMember(to, (LTKickMemberResponse) response);
                }
            }
        },
        /**
         * There is no override here, so ban_member stanzas fall through to the base method and are
         * only logged as unhandled.
         */
        ban_member,
        /**
         * modify_subject, modify_profile and set_channel_profile all deliver
         * LTChannelProfileResponse through the same onIncomingChannelProfile callback.
         */
        modify_subject {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTChannelProfileResponse) {
                    listener.onIncomingChannelProfile(to, (LTChannelProfileResponse) response);
                }
            }
        },
        modify_profile {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTChannelProfileResponse) {
                    listener.onIncomingChannelProfile(to, (LTChannelProfileResponse) response);
                }
            }
        },
        modify_role {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                // Two classes are accepted here. getMessageClassbyMsgType returns
                // LTMemberRoleResponse for TYPE_MODIFY_MEMBER_ROLE_ID and
                // LTSetChannelMemberProfileResponse for TYPE_MODIFY_MEMBER_ROLE_ID_V2, and each
                // goes to its own callback.
                if (response != null && listener != null && response instanceof LTMemberRoleResponse) {
                    listener.onIncomingMemberRole(to, (LTMemberRoleResponse) response);
                } else if (response != null && listener != null && response instanceof LTSetChannelMemberProfileResponse) {
                    listener.onIncomingSetChannelMemberProfile(to, (LTSetChannelMemberProfileResponse) response);
                }
            }
        },
        send_message {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null) {
                    // The first match wins, so if one of these classes extends another, the
                    // earlier test takes it. LTMessageResponse is tested last and catches the
                    // default class that getMessageClassbyMsgType returns for unlisted types.
                    // handleStanza also sends here every send_message msgType outside its vote,
                    // profile and sip branches.
                    if (response instanceof LTScheduledVoteResponse) {
                        listener.onIncomingScheduledVoteResponse(to, (LTScheduledVoteResponse) response);
                    } else if (response instanceof LTScheduledMessageResponse) {
                        listener.onIncomingScheduledMessage(to, (LTScheduledMessageResponse) response);
                    } else if (response instanceof LTSendMessageResponse) {
                        listener.onIncomingSendMessage(to, (LTSendMessageResponse) response);
                    } else if (response instanceof LTScheduledInDueTimeMessageResponse) {
                        listener.onIncomingScheduledInDueTimeMessage(to, (LTScheduledInDueTimeMessageResponse) response);
                    } else if (response instanceof LTMeetSignalResponse) {
                        listener.onIncomingMeetSignal(to, (LTMeetSignalResponse) response);
                    } else if (response instanceof LTCapabilityResponse) {
                        listener.onIncomingCapabilityMessage(to, (LTCapabilityResponse) response);
                    } else if (response instanceof LTMessageResponse) {
                        listener.onIncomingMessage(to, (LTMessageResponse) response);
                    }
                }
            }
        },
        delete_message {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTDeleteMessagesResponse) {
                    listener.onIncomingDeleteMessages(to, (LTDeleteMessagesResponse) response);
                }
            }
        },
        delete_channel_messages {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTDeleteChannelMessageResponse) {
                    listener.onIncomingDeleteChannelMessage(to, (LTDeleteChannelMessageResponse) response);
                }
            }
        },
        recall_messages {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTRecallMessagesResponse) {
                    listener.onIncomingRecallMessage(to, (LTRecallMessagesResponse) response);
                }
            }
        },
        mark_read {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTMarkReadResponse) {
                    listener.onIncomingMarkRead(to, (LTMarkReadResponse) response);
                }
            }
        },
        /**
         * forward_messages and broadcast_messages have no override, so they are only logged as
         * unhandled.
         */
        forward_messages,
        broadcast_messages,
        delete_all_messages {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTDeleteAllMessagesResponse) {
                    listener.onIncomingDeleteAllMessages(to, (LTDeleteAllMessagesResponse) response);
                }
            }
        },
        set_channel_pref {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTChannelPreferenceResponse) {
                    listener.onIncomingChannelPreference(to, (LTChannelPreferenceResponse) response);
                }
            }
        },
        set_user_profile {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTSetUserProfileResponse) {
                    listener.onIncomingSetUserProfile(to, (LTSetUserProfileResponse) response);
                }
            }
        },
        notify_user_profile {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTModifyUserProfileResponse) {
                    listener.onIncomingModifyUserProfile(to, (LTModifyUserProfileResponse) response);
                }
            }
        },
        /**
         * sip_invite and sip_cancel drop the response without logging, unlike the base method.
         * handleStanza routes send_message stanzas with msgType 2001 and 2002 here.
         */
        sip_invite {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
            }
        },
        sip_cancel {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
            }
        },
        sip_cdr {
            @Override
            @SneakyThrows
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                // The listener is ignored, which lets parseMessagesType pass null. The response
                // goes to LTSDK.getInstance().parseIncomingPushWithMessage, and @SneakyThrows lets
                // checked exceptions from that call escape without a throws clause.
                if (response != null) {
                    LTSDK.getInstance().parseIncomingPushWithMessage(to, response);
                }
            }
        },
        set_channel_user_profile {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTChannelUserProfileResponse) {
                    listener.onIncomingChannelUserProfile(to, (LTChannelUserProfileResponse) response);
                }
            }
        },
        /**
         * handleStanza sends send_message stanzas with msgType 101 to 108 here. They are delivered
         * only when the chosen class was LTCreateVoteResponse.
         */
        create_vote {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTCreateVoteResponse) {
                    listener.onIncomingCreateVoteMessage(to, (LTCreateVoteResponse) response);
                }
            }
        },
        /**
         * handleStanza sends send_message stanzas with msgType 109 here. They are delivered only
         * when the chosen class was LTCastVoteResponse.
         */
        cast_vote {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTCastVoteResponse) {
                    listener.onIncomingCastVoteMessage(to, (LTCastVoteResponse) response);
                }
            }
        },
        set_channel_profile {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTChannelProfileResponse) {
                    listener.onIncomingChannelProfile(to, (LTChannelProfileResponse) response);
                }
            }
        },
        /**
         * Public and corp news messages share LTNewsMessageResponse and one callback. The two
         * news-channel constants below share a class but call different callbacks, so only the
         * stanza type tells them apart.
         */
        create_public_news_message {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTNewsMessageResponse) {
                    listener.onIncomingNewsMessage(to, (LTNewsMessageResponse) response);
                }
            }
        },
        create_corp_news_message {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTNewsMessageResponse) {
                    listener.onIncomingNewsMessage(to, (LTNewsMessageResponse) response);
                }
            }
        },
        create_public_news_channel {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTCreateNewsChannelResponse) {
                    listener.onIncomingCreatePublicNewsChannel(to, (LTCreateNewsChannelResponse) response);
                }
            }
        },
        create_corp_news_channel {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTCreateNewsChannelResponse) {
                    listener.onIncomingCreateCorpNewsChannel(to, (LTCreateNewsChannelResponse) response);
                }
            }
        },
        mark_read_news {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                if (response != null && listener != null && response instanceof LTMarkReadNewsResponse) {
                    listener.onIncomingMarkReadNews(to, (LTMarkReadNewsResponse) response);
                }
            }
        },
        set_messages_attr {
            @Override
            public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
                // There is no separate null check because instanceof is false for null. For this
                // stanza type getMessageClassbyMsgType always picks LTSetMessageAttrResponse,
                // whatever msgType says.
                if (listener != null && response instanceof LTSetMessageAttrResponse) {
                    listener.onIncomingSetAttrMessage(to, (LTSetMessageAttrResponse) response);
                }
            }
        },
        /**
         * These constants have no override, so a stanza whose type string matches one of them is
         * only logged as unhandled.
         */
        get,
        result,
        normal,
        groupchat,
        headline,
        error;

        /**
         * Default for constants without a body: it logs the response at error level and calls no
         * listener. A null response is skipped silently.
         */
        public <T extends LTIMResponse> void sendToListener(LTIMManagerListener listener, String to, T response) {
            if (response != null) {
                LTLog.e(TAG, "Not to handle message, body =" + response.toString());
            }
        }
    }

    /**
     * Entry point for each received stanza. T only drives the unchecked casts of the converted
     * response. An IOException from parsing and an IllegalArgumentException from valueOf are
     * caught and printed, and neither reaches the listener.
     */
    public static <T extends LTIMResponse> void handleStanza(LTIMManagerListener listener, Message message) {
        // The whole stanza XML is logged before any parsing, so stanzas dropped later still appear
        // in the log. LTSDK.RECORD_FULL_LOG and the msgContent key are passed to the formatter.
        LTLog.log(TAG, StringFormatUtil.convertSpecificContentToLengthInJsonString("\"msgContent\":\"", message.toXML("").toString(), LTSDK.RECORD_FULL_LOG));

        try {
            // The recipient's local part is passed to every callback as its first argument.
            String to = message.getTo().getLocalpartOrNull().toString();

            // Chat stanzas skip JSON parsing and the returnCode check, because LTChatResponse is
            // built from the Message itself.
            if (message.getType() == Message.Type.chat) {
                LTChatResponse response = new LTChatResponse(message);
                IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("chat").sendToListener(listener, to, response);
                return;
            }

            // The body is read as a map of JSON fields. An IOException from the mapper ends
            // handling in the catch below.
            Map<String, Object> messageBody = DataObjectMapper.getInstance().readValue(message.getBody(), Map.class);

            // messageType stays 0 when msgType is absent or is neither an Integer nor a Long.
            int messageType = 0;
            if (messageBody.get("msgType") instanceof Integer || messageBody.get("msgType") instanceof Long) {
                messageType = (int) messageBody.get("msgType");
            }

            int returnCode = 0;
            if (messageBody.get("returnCode") instanceof Integer || messageBody.get("returnCode") instanceof Long) {
                returnCode = (int) messageBody.get("returnCode");
            }
            // A non-zero returnCode drops the stanza before any class is chosen or any callback
            // runs. An absent or non-integral returnCode counts as 0 and passes.
            if (returnCode != 0) {
                return;
            }

            // The class depends on both the stanza type and msgType. LTMessageType.create is given
            // the raw number, which is 0 when msgType was missing.
            Class<? extends LTIMResponse> cls = getMessageClassbyMsgType(message.getType(), LTMessageType.create(messageType));
            T responseWrap = (T) LTIMResponse.convertToMessageResponse(message, cls);

            // Callbacks receive the result of formatExtInfoData, not the raw conversion.
            responseWrap = (T) ExtInfoParser.getInstance().formatExtInfoData(responseWrap);

            // send_message stanzas are routed further by their numeric msgType
            if (message.getType() == Message.Type.send_message) {
                // Ranges are inclusive. For example, msgType 105 goes to create_vote, 1008 or 1009
                // goes to set_channel_profile, and any number outside these branches, such as 0,
                // goes to send_message.
                if (messageType >= 101 && messageType <= 108) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("create_vote").sendToListener(listener, to, responseWrap);
                } else if (messageType == 109) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("cast_vote").sendToListener(listener, to, responseWrap);
                } else if (messageType == 1008 || messageType == 1009) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("set_channel_profile").sendToListener(listener, to, responseWrap);
                } else if (messageType == 1016) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("notify_user_profile").sendToListener(listener, to, responseWrap);
                } else if (messageType == 2001) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("sip_invite").sendToListener(listener, to, responseWrap);
                } else if (messageType == 2002) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("sip_cancel").sendToListener(listener, to, responseWrap);
                } else if (messageType == 2003) {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("sip_cdr").sendToListener(listener, to, responseWrap);
                } else {
                    IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("send_message").sendToListener(listener, to, responseWrap);
                }

            } else {
                // Other stanza types dispatch by name. For example, a kick_member stanza converted
                // to LTKickMemberResponse reaches onIncomingKickMember. A type string with no
                // matching constant makes valueOf throw IllegalArgumentException, which the catch
                // prints.
                IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf(message.getType().toString()).sendToListener(listener, to, responseWrap);
            }
        } catch (IOException | IllegalArgumentException e) {
            // Failures are only printed, and the listener gets no error callback.
            e.printStackTrace();
        }
    }

    /**
     * Converts a body that is already a map into its response class as if it came from a
     * send_message stanza, and returns it instead of calling a listener. The final cast to T is
     * unchecked, so a T that does not match fails at the caller's assignment.
     */
    public static <T extends LTMessageResponse> T parseMessagesType(String to, Map<String, Object> body) {
        // A missing or non-integral msgType leaves UNKNOWN, which no case lists, so the switch
        // returns the default LTMessageResponse.
        LTMessageType messageType = LTMessageType.UNKNOWN;

        if (body.get("msgType") instanceof Integer || body.get("msgType") instanceof Long) {
            messageType= LTMessageType.create((int) body.get("msgType"));
        }
        Class<? extends LTIMResponse> cls = getMessageClassbyMsgType(Message.Type.send_message, messageType);
        // Precondition: the chosen class must be assignable to LTMessageResponse, or this cast
        // throws ClassCastException.
        LTMessageResponse responseWrap = (LTMessageResponse) DataObjectMapper.getInstance().convertValue(body, cls);

        // Call-log entries are pushed to the SDK through sip_cdr before formatExtInfoData runs, so
        // that path sees the unformatted object. The null listener works because sip_cdr ignores
        // it.
        if (messageType == LTMessageType.TYPE_CALL_LOG) {
            IncomingMessageHandler.HandleIncomingXmppMessageStanza.valueOf("sip_cdr").sendToListener(null, to, responseWrap);
        }
        responseWrap = ExtInfoParser.getInstance().formatExtInfoData(responseWrap);
        return (T)responseWrap;
    }

    /**
     * set_messages_attr and delete_all_messages are decided by stanza type alone, whatever their
     * msgType. Every other stanza is decided by msgType, and unlisted types fall back to
     * LTMessageResponse.
     */
    private static <T extends LTIMResponse> Class<T> getMessageClassbyMsgType(Message.Type type, LTMessageType messageType) {
        if (type == Message.Type.set_messages_attr) {
            return (Class<T>) LTSetMessageAttrResponse.class;
        }
        if (type == Message.Type.delete_all_messages) {
            return (Class<T>) LTDeleteAllMessagesResponse.class;
        }
        // Each msgType group maps to the class that one enum constant's instanceof test expects.
        // Changing a class here without changing that constant stops delivery of that kind.
        switch (messageType) {
            case TYPE_CAPABILITY:
                return (Class<T>) LTCapabilityResponse.class;
            // All of these content kinds, including the monitoring and meet ones, share
            // LTSendMessageResponse, so send_message delivers them through onIncomingSendMessage.
            case TYPE_TEXT:
            case TYPE_STICKER:
            case TYPE_IMAGE:
            case TYPE_VIDEO:
            case TYPE_VOICE:
            case TYPE_CONTACT:
            case TYPE_LOCATION:
            case TYPE_DOCUMENT:
            case TYPE_COMPANY_TEXT:
            case TYPE_ELASTIC:
            case TYPE_POSTBACK:
            case TYPE_POSTBACK_TEXT:
            case TYPE_MONITORING_SCREENSHOT:
            case TYPE_MONITORING_COPY_TEXT:
            case TYPE_MONITORING_FORWARD:
            case TYPE_MONITORING_SAVE:
            case TYPE_CUSTOM_CONTENT_MESSAGE:
            case TYPE_CUSTOM_CONTENT_MESSAGE_NO_NOTIFY:
            case TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY:
            case TYPE_MEET_INCOMING:
            case TYPE_MEET:
                return (Class<T>) LTSendMessageResponse.class;
            // TYPE_SCHEDULE_VOTE gets its own class instead of LTCreateVoteResponse, so
            // send_message delivers it through onIncomingScheduledVoteResponse.
            case TYPE_SCHEDULE_VOTE:
                return (Class<T>) LTScheduledVoteResponse.class;
            case TYPE_VOTE_TEXT:
            case TYPE_VOTE_STICKER:
            case TYPE_VOTE_IMAGE:
            case TYPE_VOTE_VIDEO:
            case TYPE_VOTE_VOICE:
            case TYPE_VOTE_CONTACT:
            case TYPE_VOTE_LOCATION:
            case TYPE_VOTE_DOCUMENT:
                return (Class<T>) LTCreateVoteResponse.class;
            case TYPE_VOTE_CAST:
                return (Class<T>) LTCastVoteResponse.class;

            case TYPE_SCHEDULE_MSG:
                return (Class<T>) LTScheduledMessageResponse.class;
            case TYPE_CREATE_CHANNEL:
                return (Class<T>) LTCreateChannelResponse.class;
            case TYPE_DISMISS_CHANNEL:
                return (Class<T>) LTDismissChannelResponse.class;
            case TYPE_LEAVE_CHANNEL:
                return (Class<T>) LTLeaveChannelResponse.class;
            case TYPE_INVITE_MEMBER:
                return (Class<T>) LTInviteMemberResponse.class;
            case TYPE_ANSWER_INVITATION:
                return (Class<T>) LTJoinChannelResponse.class;
            case TYPE_KICK_MEMBERS:
                return (Class<T>) LTKickMemberResponse.class;
            case TYPE_MARK_READ:
                return (Class<T>) LTMarkReadResponse.class;
            case TYPE_DELETE_MESSAGE:
                return (Class<T>) LTDeleteMessagesResponse.class;
            case TYPE_DELETE_CHANNEL_MESSAGE:
                return (Class<T>) LTDeleteChannelMessageResponse.class;
            case TYPE_RECALL_MESSAGE:
                return (Class<T>) LTRecallMessagesResponse.class;
            // The public and corp variants share a class here. The stanza type, not the class,
            // decides which listener callback runs.
            case TYPE_CREATE_PUBLIC_NEWS_CHANNEL:
            case TYPE_CREATE_CORP_NEWS_CHANNEL:
                return (Class<T>) LTCreateNewsChannelResponse.class;
            case TYPE_CREATE_PUBLIC_NEWS_MESSAGE:
            case TYPE_CREATE_CORP_NEWS_MESSAGE:
                return (Class<T>) LTNewsMessageResponse.class;
            case TYPE_MARK_READ_NEWS:
                return (Class<T>) LTMarkReadNewsResponse.class;
            case TYPE_SET_CHANNEL_PREF:
                return (Class<T>) LTChannelPreferenceResponse.class;
            case TYPE_MODIFY_USER_PROFILES:
                return (Class<T>) LTModifyUserProfileResponse.class;
            case TYPE_SET_USER_PROFILE:
                return (Class<T>) LTSetUserProfileResponse.class;
            case TYPE_SYSTEM_MODIFY_GRAPH:
                return (Class<T>) LTModifyGraphResponse.class;
            case TYPE_MODIFY_MEMBER_ROLE_ID:
                return (Class<T>) LTMemberRoleResponse.class;

            case TYPE_MODIFY_CHANNEL_SUBJECT:
            case TYPE_MODIFY_CHANNEL_PROFILE_ID:
            case TYPE_SET_CHANNEL_PROFILE:
                return (Class<T>) LTChannelProfileResponse.class;
            case TYPE_SET_CHANNEL_USER_PROFILE:
                return (Class<T>) LTChannelUserProfileResponse.class;
            case TYPE_MODIFY_MEMBER_ROLE_ID_V2:
                return (Class<T>) LTSetChannelMemberProfileResponse.class;

            // These meet replies become LTMeetSignalResponse, which send_message delivers through
            // onIncomingMeetSignal.
            case TYPE_REJECT_MEET:
            case TYPE_ANSWER_MEET:
            case TYPE_MEET_BUSY:
            case TYPE_MEET_TIMEOUT:
            case TYPE_MEET_IGNORE:
                return (Class<T>) LTMeetSignalResponse.class;
            // Both in-due-time kinds share one class and reach onIncomingScheduledInDueTimeMessage
            // via send_message.
            case TYPE_SCHEDULE_VOTE_IN_DUE_TIME:
            case TYPE_SCHEDULE_MSG_IN_DUE_TIME:
                return (Class<T>) LTScheduledInDueTimeMessageResponse.class;
            default:
                return (Class<T>) LTMessageResponse.class;
        }
    }
}
