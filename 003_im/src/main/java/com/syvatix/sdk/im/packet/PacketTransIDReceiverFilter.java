/*
 * Accepts a stanza when its ID begins with the transaction ID given at construction, so replies
 * whose IDs extend that ID still match.
 */
package com.syvatix.sdk.im.packet;

import lombok.NonNull;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

public class PacketTransIDReceiverFilter implements StanzaFilter {
    public static String TAG = PacketTransIDReceiverFilter.class.getSimpleName();

    @NonNull
    private String transID;

    public PacketTransIDReceiverFilter(String transID) {
        super();
        this.transID = transID;
    }

    @Override
    public boolean accept(Stanza stanza) {
        String transid = stanza.getStanzaId();

        if (transid == null)
            return false;

        // Prefix test. With transID "abc", the stanza ID "abc-2" is cut to "abc" and matches,
        // while the shorter ID "ab" returns false.
        if (transid.length() >= this.transID.length()) {
            transid = transid.substring(0, this.transID.length());
            return transid.equals(this.transID);
        }

        return false;
    }
}
