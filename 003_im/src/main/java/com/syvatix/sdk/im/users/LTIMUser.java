/*
 * Every user getter reads the wrapped UserEntity on each call, and the two token setters write
 * into it, so the only value kept here is brandID. The account-type checks compare the entity's
 * current accountSrc with fixed codes.
 */
package com.syvatix.sdk.im.users;

import android.content.Context;

import com.syvatix.sdk.user.UserEntity;

/**
 * The IM side of a user: reads through to the shared UserEntity (so token changes made by
 * LTUserManager are seen here) and adds the brand ID and the XMPP domain.
 */
public class LTIMUser implements Cloneable {
    /**
     * accountSrc codes of AT and BK accounts. Nothing else in the SDK names them; the server must
     * use the same codes.
     */
    private static final String AT_ACCOUNT_SRC = "2";
    private static final String BK_ACCOUNT_SRC = "3";

    private final String brandID;
    private final UserEntity user;

    /**
     * brandID is fixed for the life of the object; the entity is kept by reference.
     */
    public LTIMUser(Context context, String brandID, UserEntity user) {
        this.brandID = brandID;
        this.user = user;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getDomain() {
        return user.getXmppServer();
    }

    public String getUserID() {
        return user.getUserID();
    }

    public String getUuid() {
        return user.getUuid();
    }

    public String getAccountSrc() {
        return user.getAccountSrc();
    }

    public String getDeviceID() {
        return user.getDeviceID();
    }

    public String getCorpID() {
        return user.getCorpID();
    }

    public String getStorageDomain() {
        return user.getStorageDomain();
    }

    public String getStorageEndpoint() {
        return user.getStorageEndpoint();
    }

    public String getNotifyToken() {
        return user.getNotifyToken();
    }

    public Long getNotifyTokenTime() {
        return user.getNotifyTokenTime();
    }

    /**
     * Writes into the shared entity, so every holder of the same UserEntity sees the new token.
     */
    public void setNotifyToken(String notifyToken) {
        user.setNotifyToken(notifyToken);
    }

    public void setAccessToken(String accessToken) {
        user.setAccessToken(accessToken);
    }

    /**
     * equals is called on the constant, so a null accountSrc gives false, and since the two codes
     * differ an account is never both AT and BK.
     */
    public boolean isATAccount() {
        return AT_ACCOUNT_SRC.equals(user.getAccountSrc());
    }

    public boolean isBKAccount() {
        return BK_ACCOUNT_SRC.equals(user.getAccountSrc());
    }

    /**
     * Shallow copy: it keeps the same UserEntity, which LTUserManager replaces (not changes) when
     * the server sends new user data.
     */
    @Override
    public LTIMUser clone() throws CloneNotSupportedException {
        return (LTIMUser) super.clone();
    }
}
