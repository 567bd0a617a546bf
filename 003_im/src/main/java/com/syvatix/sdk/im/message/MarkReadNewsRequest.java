/*
 * A package-private request written out through the inherited toJsonString; markTS is a primitive
 * long, so an unset mark goes out as 0.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Marks news message msgID of channel chID read up to markTS.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class MarkReadNewsRequest extends MessageRequestAbstract {
    private String chID;
    private long markTS;
    private String msgID;
}
