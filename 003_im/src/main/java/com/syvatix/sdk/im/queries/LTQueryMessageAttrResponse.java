/*
 * Query response listing message attribute results. Equality and hashing also compare the
 * inherited transaction ID.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.message.LTMessageAttrResult;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LTQueryMessageAttrResponse extends LTIQResponse {

    List<LTMessageAttrResult> result;
}
