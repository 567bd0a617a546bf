/*
 * Singleton two-level map from manager class to user ID to instance. register reserves a class.
 * setManager stores an instance and registers the class if needed. getManager looks an instance
 * up, and clear drops all instances at once.
 */
package com.syvatix.sdk.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the manager classes and of their instances per user ID.
 */
public class ManagerFactoryRegister {

    private final Map<Class<? extends AbstractManager>, Map<String, AbstractManager>> managers = new ConcurrentHashMap<>();

    private static class LazyHolder {
        private static final ManagerFactoryRegister instance = new ManagerFactoryRegister();
    }

    public static ManagerFactoryRegister getInstance() {
        return LazyHolder.instance;
    }

    private ManagerFactoryRegister() {
    }

    public void register(Class<? extends AbstractManager> managerClass) {
        // putIfAbsent keeps any instances already stored for the class.
        managers.putIfAbsent(managerClass, new ConcurrentHashMap<>());
    }

    public void setManager(Class<? extends AbstractManager> managerClass, String userID, AbstractManager manager) {
        // Neither userID nor manager may be null, since ConcurrentHashMap refuses null keys and
        // values.
        managers.computeIfAbsent(managerClass, key -> new ConcurrentHashMap<>()).put(userID, manager);
    }

    /**
     * Forgets every manager instance; the registered classes stay.
     */
    public void clear() {
        managers.values().forEach(Map::clear);
    }

    public <T extends AbstractManager> T getManager(Class<? extends AbstractManager> managerClass, String userID) {
        Map<String, AbstractManager> users = managers.get(managerClass);
        // The null check on userID avoids the NullPointerException that ConcurrentHashMap.get
        // throws. The unchecked cast fails at the caller if T does not match the stored instance.
        return users == null || userID == null ? null : (T) users.get(userID);
    }
}
