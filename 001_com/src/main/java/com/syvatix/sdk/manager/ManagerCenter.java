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

    private final Map<ManagerType, String> pageNames = new EnumMap<>(ManagerType.class);

    private static class LazyHolder {
        private static final ManagerCenter instance = new ManagerCenter();
    }

    public static ManagerCenter getInstance() {
        return LazyHolder.instance;
    }

    private ManagerCenter() {
        pageNames.put(ManagerType.IM, "com.syvatix.sdk.im.LTIMManager");
        pageNames.put(ManagerType.STUNE, "com.syvatix.sdk.storage.LTStorageManager");
        pageNames.put(ManagerType.CALL, "com.syvatix.sdk.call.LTCallCenterManager");
    }

    public Collection<String> getAllManagerPageName() {
        return pageNames.values();
    }

    public String getManagerPageName(ManagerType type) {
        return pageNames.get(type);
    }
}
