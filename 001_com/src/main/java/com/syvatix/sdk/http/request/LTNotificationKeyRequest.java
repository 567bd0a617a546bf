/*
 * Immutable request built through Lombok's builder; only getters are generated, so every field is
 * fixed at build time.
 */
package com.syvatix.sdk.http.request;

import lombok.Builder;
import lombok.Getter;

/**
 * Body of /updateKey; os 2 is Android.
 */
@Getter
@Builder
public class LTNotificationKeyRequest {
    private String key;
    private boolean cleanOld;
    private int os;
    private String userID;
    private String uuid;
}
