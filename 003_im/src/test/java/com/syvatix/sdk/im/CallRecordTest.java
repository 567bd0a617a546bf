/*
 * Posts one call record as bob, waits for the push to reach the recording manager, then reads the
 * same message back through alice's queryMessage. The list is held live, so the two entries, one
 * from the push and one from the history, are counted and each is checked to name alice, the msgID
 * and msgType 2003.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvatix.sdk.RecordingManager;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * I18: call records that come over IM, pushed or in the history, are handed to the managers of
 * their user (where the call module's takes them; here one that records them stands in its place).
 */
public class CallRecordTest extends MessagingBase {

    @Test
    public void callRecordsAreHandedToTheManagers() throws Exception {
        List<String> handed = RecordingManager.registerFor("alice").messages;

        String msgID = (String) server.messages().post(chID, "bob", Map.of("msgType", 2003, "msgContent", "{\"duration\":42}")).get("msgID");
        // Waiting for the push first means the next count can only grow from the history read.
        await(() -> handed.size() == 1);
        Answer<LTQueryMessageResponse> history = new Answer<LTQueryMessageResponse>() { };
        alice.queryMessage(transID(), msgID, history);
        assertEquals(msgID, history.next().getMessages().get(0).getMsgID());
        // Two entries: the push, then the history copy of the same message.
        assertEquals(2, handed.size());
        for (String record : handed) {
            assertTrue(record, record.startsWith("alice:{") && record.contains("\"msgID\":\"" + msgID + "\"")
                    && record.contains("\"msgType\":2003"));
        }
    }
}
