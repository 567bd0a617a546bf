/*
 * Written out with its base fields by toJsonString; an unset markTS goes out as 0, because it is a
 * primitive long.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Marks channel chID read up to markTS.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class MarkReadRequest extends MessageRequestAbstract {
    private String chID;
    private long markTS;
}
