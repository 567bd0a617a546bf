// Stand-in for Smack's Presence (patched Smack 4.4 fork): only the members 003_im calls, plus the
// subscription types the roster's reject_all answers with. The fork's deviceID goes on the wire as a
// plain attribute: <presence deviceID="..." ...>.
package org.jivesoftware.smack.packet;

public final class Presence extends Stanza {
    public enum Type {
        available, unavailable, subscribe, unsubscribed, error;

        static Type from(String type) {
            try {
                // Smack's Presence.Type also has subscribed, unsubscribe and probe; an incoming
                // presence of one of those types becomes available here.
                return type == null ? available : valueOf(type);
            } catch (IllegalArgumentException e) {
                return available;
            }
        }
    }

    private final Type type;
    private Integer priority;
    private String deviceID;

    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        StringBuilder sb = open("presence", type == Type.available ? null : type.name());
        attr(sb, "deviceID", deviceID);
        if (priority == null) {
            return sb.append("/>");
        }
        return sb.append("><priority>").append(priority).append("</priority></presence>");
    }
}
