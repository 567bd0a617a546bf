/*
 * Gives LTMemberModel a public no-argument constructor, which passes null as the String argument;
 * the cast selects that constructor.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTMemberModel;

/**
 * A member named in a member-action message: LTMemberModel with the no-argument constructor that
 * Jackson needs.
 */
public class LTMemberProfile extends LTMemberModel {
    public LTMemberProfile() {
        super((String) null);
    }
}
