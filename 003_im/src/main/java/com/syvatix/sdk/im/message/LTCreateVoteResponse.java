/*
 * Vote reply or push with Lombok accessors and both constructors. All fields are boxed or lists,
 * so any the message does not carry stay null; a vote without a close time, for example, has
 * timeToCloseVote null.
 */
package com.syvatix.sdk.im.message;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A vote (msgType 101-108): the title in msgContent, its options and rules.
 */
@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LTCreateVoteResponse extends LTMessageResponse {
    private Boolean showVoter;
    private Boolean showVotingResult;
    private Long timeToStartVote;
    private Long timeToCloseVote;
    private Long msgValidTimestamp;
    private Boolean updateVotingResult;
    private Integer votingTimes;
    private List<LTVoteOption> options;
}
