/*
 * Base of the channel command requests; Lombok's SuperBuilder lets each subclass's builder also
 * set chID, members and the other shared fields.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTMemberModel;
import com.syvatix.sdk.im.message.MessageRequestAbstract;

import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Fields shared by the channel commands; unset (null) fields are left out of the JSON.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public abstract class ChannelRequest extends MessageRequestAbstract {
    private String chID;
    private Set<LTMemberModel> userObjects;
    private String corpID;
    private Set<String> otherInfo;
    private Set<String> members;
}
