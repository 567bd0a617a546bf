/*
 * Carries one meeting room's details (ids, creator, start and end times, domains, access flags,
 * ring duration and a custom attribute), with Lombok generating a getter and setter for every
 * field; LTQueryMeetRoomInfoResponse keeps a list of these as its result.
 */
package com.syvatix.sdk.im.video;

import com.syvatix.sdk.im.queries.LTIQResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LTMeetRoomInfoResponse extends LTIQResponse implements Serializable {
    List<String> chIDs;
    String chID;
    String creator;
    Long endTime;
    java.util.ArrayList<String> meetDomain;
    String meetID;
    boolean memberOnly;
    Long startTime;
    boolean passwordProtected;
    int ringDuration;
    boolean canCreateNew;
    int customAttr;

    /**
     * The only constructor, so a new instance holds null references, false flags and zero ints
     * until the setters fill them.
     */
    public LTMeetRoomInfoResponse() {
    }

    @Override
    public String toString() {
        return "LTQueryMeetRoomInfoResponse{" +
                "chID='" + chIDs + '\'' +
                ", creator='" + creator + '\'' +
                ", endTime=" + endTime +
                ", meetDomain=" + meetDomain +
                ", meetID='" + meetID + '\'' +
                ", memberOnly=" + memberOnly +
                ", ringDuration=" + ringDuration +
                ", startTime=" + startTime +
                ", canCreateNew=" + canCreateNew +
                ", passwordProtected=" + passwordProtected +
                ", customAttr=" + customAttr +
                '}';
    }
}
