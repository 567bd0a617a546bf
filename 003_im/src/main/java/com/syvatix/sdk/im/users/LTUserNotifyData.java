/*
 * A mutable bean; muteTo is a boxed Long so it can be absent, unlike the primitive flags and
 * soundType, which default to false and 0.
 */
package com.syvatix.sdk.im.users;

import lombok.Data;

/**
 * This device's notification settings, under the names the set_device_* queries send them.
 */
@Data
public class LTUserNotifyData {
    String deviceID;
    boolean muteAll;
    Long muteTo;
    int soundType;
    String soundID;
    boolean hidingSender;
    boolean hidingContent;
}
