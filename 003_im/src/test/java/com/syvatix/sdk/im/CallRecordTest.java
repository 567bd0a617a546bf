package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;

import com.syvatix.sdk.im.queries.LTQueryMessageResponse;
import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.manager.ManagerFactoryRegister;
import com.syvatix.sdk.manager.ManagerListener;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.user.UserEntity;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * I18: call records that come over IM, pushed or in the history, are handed to the managers of
 * their user (where the call module's takes them; here one that records them stands in its place).
 */
public class CallRecordTest extends MessagingBase {

    @Test
    public void callRecordsAreHandedToTheManagers() throws Exception {
        List<String> handed = new CopyOnWriteArrayList<>();
        ManagerFactoryRegister.getInstance().setManager(LTStorageManager.class, "alice", new AbstractManager() {
            @Override
            public void parseNotifyMessage(String userID, String message) {
                handed.add(userID + " " + message);
            }

            @Override
            public void login() {
            }

            @Override
            public void updateUser(UserEntity user) {
            }

            @Override
            public boolean isSupportType(int type) {
                return false;
            }

            @Override
            public void networkChange(NetworkInfo.State state) {
            }

            @Override
            public void setManagerListener(ManagerListener managerListener) {
            }

            @Override
            public void terminate() {
            }
        });

        String msgID = (String) server.messages().post(chID, "bob", Map.of("msgType", 2003, "msgContent", "{\"duration\":42}")).get("msgID");
        await(() -> handed.size() == 1);
        Got<LTQueryMessageResponse> history = new Got<LTQueryMessageResponse>() { };
        alice.queryMessage(transID(), msgID, history);
        assertEquals(msgID, history.next().getMessages().get(0).getMsgID());
        assertEquals(2, handed.size());
        for (String record : handed) {
            assertTrue(record, record.startsWith("alice {") && record.contains("\"msgID\":\"" + msgID + "\"")
                    && record.contains("\"msgType\":2003"));
        }
    }
}
