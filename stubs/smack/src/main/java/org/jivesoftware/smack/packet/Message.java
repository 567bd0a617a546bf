// Stand-in for Smack's Message (patched Smack 4.4 fork): the standard types plus the fork's
// command types, sent and received as the plain type attribute (type="send_message").
package org.jivesoftware.smack.packet;

public final class Message extends Stanza {
    public enum Type {
        normal, chat, groupchat, headline, error,
        send_message, create_channel, dismiss_channel, leave_channel, invite_member, answer_invitation,
        kick_member, ban_member, modify_subject, modify_profile, modify_role, delete_message,
        delete_channel_messages, recall_messages, mark_read, forward_messages, broadcast_messages,
        delete_all_messages, set_channel_pref, set_user_profile, notify_user_profile, sip_invite, sip_cancel,
        sip_cdr, set_channel_user_profile, create_vote, cast_vote, set_channel_profile,
        create_public_news_message, create_corp_news_message, create_public_news_channel,
        create_corp_news_channel, mark_read_news, set_messages_attr, get, result;

        /** A missing or unknown type counts as normal (RFC 6121). */
        static Type from(String type) {
            try {
                return type == null ? normal : valueOf(type);
            } catch (IllegalArgumentException e) {
                return normal;
            }
        }
    }

    private Type type = Type.normal;
    private String body;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        // Only the type, the body and the shared attributes are written; Smack's Message also
        // writes its subject, thread and extension elements.
        StringBuilder sb = open("message", type == Type.normal ? null : type.name());
        if (body == null) {
            return sb.append("/>");
        }
        return sb.append("><body>").append(escape(body)).append("</body></message>");
    }
}
