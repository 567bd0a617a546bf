/*
 * Built through SuperBuilder with getters only, so every field is set through the builder. The
 * boxed times and fileSize stay null unless set, so a vote built without timeToCloseVote leaves it
 * null.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.channels.LTChannelType;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Creates a vote in channel chID: msgContent is its title and fileSize how many options one may
 * choose.
 */
@Getter
@SuperBuilder
@NoArgsConstructor
class CreateVoteRequest extends MessageRequestAbstract {
    private String chID;
    private LTChannelType chType;
    private String msgContent;
    private Long timeToStartVote;
    private Long timeToCloseVote;
    private List<LTVoteOption> options;
    private Long fileSize;
}
