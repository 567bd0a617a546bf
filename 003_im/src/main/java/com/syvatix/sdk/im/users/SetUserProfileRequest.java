/*
 * A profile change written out by the inherited toJsonString; both fields are nullable strings,
 * which lets an unset field stay distinct from the clearing value "".
 */
package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.message.MessageRequestAbstract;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Changes the user's nickname or profile image (profileID, "" clears it); unset fields are not sent.
 */
@Data
@SuperBuilder
@NoArgsConstructor
class SetUserProfileRequest extends MessageRequestAbstract {
    private String nickname;
    private String profileID;
}
