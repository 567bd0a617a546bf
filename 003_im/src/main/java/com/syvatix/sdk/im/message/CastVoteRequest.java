/*
 * Vote request built through SuperBuilder; this class generates only a getter, so its field is set
 * through the builder alone.
 */
package com.syvatix.sdk.im.message;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Casts a vote for the option message votingMsgID.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class CastVoteRequest extends MessageRequestAbstract {
    private String votingMsgID;
}
