/*
 * A mutable vote option bean; votingCount is a primitive int, so an option that has no count yet
 * reads as 0.
 */
package com.syvatix.sdk.im.message;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One option of a vote: its text, and once created its message ID (what castVote names) and the
 * number of votes it has.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LTVoteOption {
    private String msgID;
    private String msgContent;
    private int votingCount;
}
