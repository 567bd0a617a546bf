/*
 * Sets out what every feature manager provides: login, user updates, network changes, notify
 * messages, a listener and teardown. Only isActive has a body, and it returns true unless a
 * subclass overrides it.
 */
package com.syvatix.sdk.manager;

import android.net.NetworkInfo;

import com.syvatix.sdk.user.UserEntity;

/**
 * Base of the feature managers that LTSDK builds by class name: IM and storage managers need a
 * public (Context, UserEntity) constructor, the call manager a public no-argument one.
 */
public abstract class AbstractManager {

    public AbstractManager() {
    }

    public abstract void login();

    public abstract void updateUser(UserEntity user);

    public abstract boolean isSupportType(int type);

    public abstract void networkChange(NetworkInfo.State state);

    public abstract void parseNotifyMessage(String userID, String message);

    public abstract void setManagerListener(ManagerListener managerListener);

    public abstract void terminate();

    public boolean isActive() {
        return true;
    }
}
