/*
 * Lombok data wrapper around the list of users, kept in the order given.
 */
package com.syvatix.sdk.user;

import java.util.List;

import lombok.Data;

/**
 * The main user first, then the accounts bound to it.
 */
@Data
public class LTUsers {
    private List<LTUser> users;
}
