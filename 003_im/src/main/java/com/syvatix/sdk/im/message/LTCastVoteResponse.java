/*
 * Vote-cast response reusing the message response fields: formatData moves the chosen option's
 * message ID out of the message content into optionMsgID.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.LTIMResponse;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LTCastVoteResponse extends LTMessageResponse{
    private String optionMsgID;

    @Override
    public <T extends LTIMResponse> T formatData() {
        // Calling formatData twice loses the ID, since the second pass copies the now empty
        // content.
        formatVotingMsgID();
        return (T) this;
    }

    // Moves the message content into optionMsgID and clears content and ext info.
    private void formatVotingMsgID() {
        optionMsgID = this.getMsgContent();
        this.setMsgContent("");
        this.setExtInfo("");
    }

}
