/*
 * Plain data holder pairing two LTChannelRole values with integer permission fields; Lombok @Data
 * generates its accessors, equals and hashCode.
 */
package com.syvatix.sdk.im.channels;

import lombok.Data;

@Data
public class LTUserPrivilege {

    LTChannelRole affID;

    int affPriv;

    int banMembers;

    int canSendMsgType;

    int getMemberList;

    int inviteRoleID;

    int kickRoleID;

    int recvMsg;

    int recvPres;

    LTChannelRole roleID;

    int rolePriv;

    int setMemberAffID;

    int setMemberRoleID;

}
