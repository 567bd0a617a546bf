/*
 * Query response holding a member count and a list of member privileges.
 */
package com.syvatix.sdk.im.queries;

import com.syvatix.sdk.im.channels.LTMemberPrivilege;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryChannelMembersResponse extends LTIQResponse {
    int count;
    List<LTMemberPrivilege> members;
}
