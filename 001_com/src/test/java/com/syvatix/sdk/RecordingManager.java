/*
 * Captures what LTSDK passes to a user's manager so that tests can assert on it. registerFor puts
 * a new instance in ManagerFactoryRegister under LTStorageManager.class for the user, so lookups
 * of that user's storage manager return it. Pushes and network states are appended to lists,
 * terminate sets a flag, and every other manager call does nothing.
 */
package com.syvatix.sdk;

import android.net.NetworkInfo;

import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.manager.ManagerFactoryRegister;
import com.syvatix.sdk.manager.ManagerListener;
import com.syvatix.sdk.storage.LTStorageManager;
import com.syvatix.sdk.user.UserEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test double of a feature manager with bodies (001's storage manager leaves pushes and network
 * changes alone; the IM and call managers are not in 001): records what LTSDK hands it.
 */
public class RecordingManager extends AbstractManager {

    /**
     * Copy-on-write lists, because the SDK may call in from its own threads while the test reads
     * them.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    final List<NetworkInfo.State> states = new CopyOnWriteArrayList<>();
    volatile boolean terminated;

    /** Puts it in place of the user's storage manager, where LTSDK finds it. */
    public static RecordingManager registerFor(String userID) {
        RecordingManager manager = new RecordingManager();
        ManagerFactoryRegister.getInstance().setManager(LTStorageManager.class, userID, manager);
        return manager;
    }

    @Override
    public void parseNotifyMessage(String userID, String message) {
        // Each entry has the form "userID:message", which is the form the dispatch test compares.
        messages.add(userID + ":" + message);
    }

    @Override
    public void networkChange(NetworkInfo.State state) {
        states.add(state);
    }

    @Override
    public void terminate() {
        terminated = true;
    }

    @Override
    public void login() {
    }

    @Override
    public void updateUser(UserEntity user) {
    }

    @Override
    public boolean isSupportType(int type) {
        // Claims no message type, so any dispatch by type passes this manager by.
        return false;
    }

    @Override
    public void setManagerListener(ManagerListener managerListener) {
    }
}
