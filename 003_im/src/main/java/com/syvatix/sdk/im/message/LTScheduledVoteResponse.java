/*
 * Fills a scheduled vote response from the first map in its raw child-message list. formatData
 * copies each recognised key of that map into the inherited vote settings and into this vote's own
 * channel and message identifiers, then returns the same object. A key that is absent leaves its
 * field unchanged, so childMessages must be set and non-empty before formatData is called.
 */
package com.syvatix.sdk.im.message;

import com.syvatix.sdk.im.LTIMResponse;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.utils.DataObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class LTScheduledVoteResponse extends LTCreateVoteResponse {

    /**
     * Only index 0 is read; a null list throws NullPointerException and an empty one throws
     * IndexOutOfBoundsException in formatData.
     */
    List<Map<String, Object>> childMessages;
    @Getter
    String voteChID;
    @Getter
    LTChannelType voteChType;
    @Getter
    String voteMsgID;
    @Getter
    LTMessageType voteMsgType;

    @Override
    public <T extends LTIMResponse> T formatData() {
        formatChildMessage();
        // Unchecked cast: the caller's chosen T must be a supertype of this class, or the
        // assignment at the call site throws ClassCastException.
        return (T) this;
    }

    private void formatChildMessage() {
        Map<String, Object> voteMap = childMessages.get(0);

        if (voteMap.containsKey("showVoter")) {
            setShowVoter((Boolean) voteMap.get("showVoter"));
        }

        if (voteMap.containsKey("showVotingResult")) {
            setShowVotingResult((Boolean) voteMap.get("showVotingResult"));
        }

        // These casts require the decoded value to already be a Long; an Integer here throws
        // ClassCastException.
        if (voteMap.containsKey("timeToCloseVote")) {
            setTimeToCloseVote(((Long) voteMap.get("timeToCloseVote")));
        }

        if (voteMap.containsKey("timeToStartVote")) {
            setTimeToStartVote(((Long) voteMap.get("timeToStartVote")));
        }

        if (voteMap.containsKey("msgValidTimestamp")) {
            setMsgValidTimestamp(((Long) voteMap.get("msgValidTimestamp")));
        }

        if (voteMap.containsKey("updateVotingResult")) {
            setUpdateVotingResult(((Boolean) voteMap.get("updateVotingResult")));
        }

        if (voteMap.containsKey("votingTimes")) {
            setVotingTimes(((Integer) voteMap.get("votingTimes")));
        }

        if (voteMap.containsKey("options")) {
            // Each option map is converted in list order into an LTVoteOption, and the new list
            // replaces any options set earlier.
            ArrayList<HashMap<String, Object>> optionMapList = (ArrayList<HashMap<String, Object>>) voteMap.get("options");
            ArrayList<LTVoteOption> options = new ArrayList<>();
            for (HashMap<String, Object> optionMap : optionMapList) {
                LTVoteOption voteOption = DataObjectMapper.getInstance().convertValue(optionMap, LTVoteOption.class);
                options.add(voteOption);
            }
            setOptions(options);
        }

        if (voteMap.containsKey("chID")) {
            setVoteChID((String) voteMap.get("chID"));
        }

        // chType arrives as a String and msgType as an Integer, and each is mapped through its
        // type's create method.
        if (voteMap.containsKey("chType")) {
            setVoteChType(LTChannelType.create((String) voteMap.get("chType")));
        }

        if (voteMap.containsKey("msgID")) {
            setVoteMsgID(((String) voteMap.get("msgID")));
        }

        if (voteMap.containsKey("msgType")) {
            setVoteMsgType(LTMessageType.create((Integer) voteMap.get("msgType")));
        }
    }
}
