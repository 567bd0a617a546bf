package com.syvatix.sdk.manager;

/**
 * Base of the listeners that the app sets on a manager.
 */
public class ManagerListener {
}
