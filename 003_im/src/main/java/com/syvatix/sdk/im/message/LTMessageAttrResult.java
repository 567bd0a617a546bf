/*
 * Extends message attributes with getter-only update and valid times, null until set.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;

@Getter
public class LTMessageAttrResult extends LTMessageAttr {
    Long updateTime;
    Long validTime;
}
