/*
 * Filters stanzas for the receiver: it passes only Message and IQ stanzas that carry an ID not
 * currently in the block set. IDs can be added and removed while the connection calls accept,
 * which is why they are kept in a ConcurrentHashMap.
 */
package com.syvatix.sdk.im.packet;

import com.syvatix.sdk.utils.LTLog;

import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class PacketReceiverFilter implements StanzaFilter {
    public static String TAG = PacketReceiverFilter.class.getSimpleName();

    /**
     * Used as a set: each key maps to itself, so only presence matters.
     */
    private ConcurrentHashMap<String, String> blockIDs = new ConcurrentHashMap<>();

    public void addBlockID(String id) {
        // Adding an ID twice leaves one entry. A null ID throws, because ConcurrentHashMap rejects
        // null keys.
        this.blockIDs.put(id, id);
    }

    public void removeBlockID(String id) {
        this.blockIDs.remove(id);
    }

    @Override
    public boolean accept(Stanza stanza) {
        if (!(stanza instanceof Message) && !(stanza instanceof IQ)) {
            return false;
        }

        String id = stanza.getStanzaId();
        // Stanzas without an ID are rejected.
        if (id == null)
            return false;

        if (this.blockIDs.get(id) != null) {
            LTLog.d(TAG, "packet is filtered: id = "+ id);
            return false;
        }

        return true;
    }
}
