/*
 * Only two origins exist; a member picked from neither source cannot be expressed.
 */
package com.syvatix.sdk.im.users;

/**
 * Where a member was picked from; a COMPANYBOOK member tags a channel request as corporate.
 */
public enum LTUserSource {
    PHONEBOOK,
    COMPANYBOOK
}
