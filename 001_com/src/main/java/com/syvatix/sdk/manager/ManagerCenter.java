/*
 * Singleton that maps each ManagerType to a fully qualified class name; the map is filled once in
 * the private constructor and is not changed afterwards.
 */
package com.syvatix.sdk.manager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Names the manager class of each feature, so that LTSDK reaches the parts that are built
 * separately by class name.
 */
public class ManagerCenter {

    public enum ManagerType {
        IM,
        STUNE,
        CALL
    }

    private final Map<ManagerType, String> managerClassNames = new EnumMap<>(ManagerType.class);

    private static class LazyHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, and class loading
         * makes that thread-safe.
         */
        private static final ManagerCenter instance = new ManagerCenter();
    }

    public static ManagerCenter getInstance() {
        return LazyHolder.instance;
    }

    private ManagerCenter() {
        managerClassNames.put(ManagerType.IM, "com.syvatix.sdk.im.LTIMManager");
        managerClassNames.put(ManagerType.STUNE, "com.syvatix.sdk.storage.LTStorageManager");
        managerClassNames.put(ManagerType.CALL, "com.syvatix.sdk.call.LTCallCenterManager");
    }

    public Collection<String> getAllManagerPageName() {
        // A view backed by the map, in enum order: IM, STUNE, CALL.
        return managerClassNames.values();
    }

    public String getManagerPageName(ManagerType type) {
        // Never null for a non-null type, since the constructor fills in every ManagerType.
        return managerClassNames.get(type);
    }
}
