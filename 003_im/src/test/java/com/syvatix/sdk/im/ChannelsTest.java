/*
 * Exercises alice's and bob's channel helpers against the stub server, with one test per channel
 * operation. Each test follows the same path: call a helper with a fresh transID and an Answer,
 * read the reply with next() or error(), read the other user's push with next(heard), then check
 * the server's state through server.channels(). The Heard queues persist for the whole test, so
 * pushes must be read in the order the server sends them.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.syvatix.sdk.im.channels.CreateChannelRequest;
import com.syvatix.sdk.im.channels.LTChannelPreference;
import com.syvatix.sdk.im.channels.LTChannelPreferenceResponse;
import com.syvatix.sdk.im.channels.LTChannelProfileFileResponse;
import com.syvatix.sdk.im.channels.LTChannelProfileResponse;
import com.syvatix.sdk.im.channels.LTChannelRole;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTDismissChannelResponse;
import com.syvatix.sdk.im.channels.LTInviteMemberResponse;
import com.syvatix.sdk.im.channels.LTJoinChannelResponse;
import com.syvatix.sdk.im.channels.LTJoinMethod;
import com.syvatix.sdk.im.channels.LTKickMemberResponse;
import com.syvatix.sdk.im.channels.LTLeaveChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberRoleResponse;
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse;
import com.syvatix.sdk.im.channels.SetChannelPreferenceRequest;
import com.syvatix.sdk.im.extension.rx.LTChannelHelperKt;
import com.syvatix.sdk.im.message.LTMemberModel;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.storage.LTStorageManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.im.Channels;

/** H1-H11, H18 and the channel Rx wrappers: alice's and bob's channels, their members and settings, through their channel helpers. */
public class ChannelsTest extends ChannelsBase {

    /**
     * Each call returns a new anonymous subclass, which gives every request its own queue and
     * keeps the reply type readable.
     */
    private static Answer<LTCreateChannelResponse> creating() {
        return new Answer<LTCreateChannelResponse>() { };
    }

    /**
     * Returns null once a channel is dismissed or its last member has left, which h2 and h3
     * assert.
     */
    private Channels.Channel channel(String chID) {
        return server.channels().channel(chID);
    }

    @Test
    public void h1EachKindOfChannelIsCreated() throws Exception {
        Answer<LTCreateChannelResponse> single = creating();
        alice.createSingleChannel(transID(), new LTMemberModel("bob"), single);
        LTCreateChannelResponse created = single.next();
        // The single channel ID joins the two userIDs with a colon; h18 shows that bob computes
        // and gets the same "alice:bob", so the order does not follow the caller.
        assertEquals("alice:bob", created.getChID());
        assertEquals(Set.of("alice", "bob"), ids(created.getMembers()));

        Answer<LTCreateChannelResponse> self = creating();
        alice.createMyFileChannel(transID(), self);
        assertEquals(LTChannelType.SELF, self.next().getChType());
        // The self channel pairs alice with herself and has her as its only member.
        assertEquals(List.of("alice"), server.channels().members("alice:alice"));

        String groupID = newChannelID();
        Answer<LTCreateChannelResponse> group = creating();
        alice.createGroupChannel(transID(), groupID, "Team", members("bob"), group);
        assertEquals(Set.of("alice", "bob"), ids(group.next().getMembers()));
        LTCreateChannelResponse told;
        do {
            told = next(bobHeard);
        } while (!told.getChID().equals(groupID)); // the single channel's push comes first when it is new
        assertEquals(Set.of("alice", "bob"), ids(told.getMembers()));
        // The subject given at creation is stored on the server's channel.
        assertEquals("Team", channel(groupID).subject);

        // alice's own corporation wins over the one given
        String corpChannel = newChannelID();
        Answer<LTCreateChannelResponse> enterprise = creating();
        alice.createEnterpriseChannel(transID(), corpChannel, "Corp", "corp-9", members("bob"), true, enterprise);
        assertEquals(LTChannelType.ENTERPRISE, enterprise.next().getChType());
        assertEquals("corp-1", channel(corpChannel).corpID);
        // The boolean passed to createEnterpriseChannel ends up as the channel's canJoin.
        assertTrue(channel(corpChannel).canJoin);

        Answer<LTCreateChannelResponse> fan = creating();
        alice.createFanSingleChannel(transID(), "shop", members("bob"), "corp-1", fan);
        // The fan channel ID is the given prefix, an underscore and the creating user, the same
        // rule as getFanSingleChID in h18.
        assertEquals("shop_alice", fan.next().getChID());

        Answer<LTCreateChannelResponse> system = creating();
        alice.createSystem2UserChannel(transID(), "carol", "Notice", system);
        // The system-to-user channel takes the "alice:carol" ID, yet the next line shows carol is
        // not added as a member.
        assertEquals("alice:carol", system.next().getChID());
        assertEquals(List.of("alice"), server.channels().members("alice:carol"));

        String rawID = newChannelID();
        Answer<LTCreateChannelResponse> raw = creating();
        // The generic builder path: the reply and the server's membership both show the creator
        // added next to the userObjects.
        alice.createChannel(CreateChannelRequest.builder().transID(transID()).chID(rawID).chType(LTChannelType.GROUP)
                .subject("Raw").userObjects(members("bob")).build(), raw);
        assertEquals(Set.of("alice", "bob"), ids(raw.next().getMembers()));
        // Set.copyOf drops the order of the server's member list, which the test does not fix.
        assertEquals(Set.of("alice", "bob"), Set.copyOf(server.channels().members(rawID)));
    }

    @Test
    public void h2OnlyAnAdminDismissesAChannel() throws Exception {
        // group already took bob's create push, so the next(bobHeard) below reads the dismiss
        // push.
        String chID = group("bob");
        Answer<LTDismissChannelResponse> refused = new Answer<LTDismissChannelResponse>() { };
        bob.dismissChannel(transID(), chID, refused);
        // bob is a plain member; the 403 comes through onError, and error() fails if a result
        // arrives instead.
        assertEquals(403, refused.error().getCode());

        Answer<LTDismissChannelResponse> dismissed = new Answer<LTDismissChannelResponse>() { };
        alice.dismissChannel(transID(), chID, dismissed);
        assertEquals(chID, dismissed.next().getChID());
        assertEquals(chID, next(bobHeard).getChID());
        assertNull(channel(chID));
    }

    @Test
    public void h3OneAndSeveralChannelsAreLeft() throws Exception {
        String chID = group("bob");
        Answer<LTLeaveChannelResponse> left = new Answer<LTLeaveChannelResponse>() { };
        bob.leaveChannel(transID(), chID, left);
        // The leave reply names the member who left, not the ones who remain.
        assertEquals(Set.of("bob"), ids(left.next().getMembers()));
        LTLeaveChannelResponse told = next(aliceHeard);
        assertEquals(Set.of("bob"), ids(told.getMembers()));
        // Only alice is left after bob's leave.
        assertEquals(List.of("alice"), server.channels().members(chID));

        // Groups of alice alone, so bob has no create push to drain.
        String first = group();
        String second = group();
        Answer<LTLeaveChannelResponse> leftBoth = new Answer<LTLeaveChannelResponse>() { };
        // The list overload takes no transID and answers once per channel, so one Answer gets two
        // replies in either order; comparing them as sets covers both orders. A channel whose only
        // member leaves is gone from the server.
        alice.leaveChannel(List.of(first, second), leftBoth);
        assertEquals(Set.of(first, second), Set.of(leftBoth.next().getChID(), leftBoth.next().getChID()));
        assertNull(channel(first));
        assertNull(channel(second));
    }

    @Test
    public void h4MembersAreInvited() throws Exception {
        String chID = group("bob");
        Answer<LTInviteMemberResponse> invited = new Answer<LTInviteMemberResponse>() { };
        // With LTJoinMethod.NONE carol is added at once, unlike INVITATION in h6, which only
        // invites.
        alice.inviteMembers(transID(), chID, members("carol"), LTJoinMethod.NONE, invited);

        assertEquals(Set.of("carol"), ids(invited.next().getMembers()));
        // bob, already a member, is told of carol's arrival by an InviteMember push.
        LTInviteMemberResponse told = next(bobHeard);
        assertEquals(chID, told.getChID());
        assertEquals(Set.of("carol"), ids(told.getMembers()));
        assertTrue(server.channels().isMember(chID, "carol"));
    }

    @Test
    public void h5AnAdminKicksMembersOut() throws Exception {
        // carol is not logged in, so only bob's pushes are read.
        String chID = group("bob", "carol");
        Answer<LTKickMemberResponse> refused = new Answer<LTKickMemberResponse>() { };
        // bob is not an admin, so kicking carol is refused with 403.
        bob.kickMembers(transID(), chID, members("carol"), refused);
        assertEquals(403, refused.error().getCode());

        Answer<LTKickMemberResponse> kicked = new Answer<LTKickMemberResponse>() { };
        alice.kickMembers(transID(), chID, members("bob"), kicked);
        assertEquals(Set.of("bob"), ids(kicked.next().getMembers()));
        // bob, the one kicked, still gets the push that names him.
        LTKickMemberResponse told = next(bobHeard);
        assertEquals(Set.of("bob"), ids(told.getMembers()));
        assertEquals(Set.of("alice", "carol"), Set.copyOf(server.channels().members(chID)));
    }

    @Test
    public void h6AnInvitationIsAcceptedAndAChannelWithoutOneRefuses() throws Exception {
        // An alice-only group, so that bob's join can be checked.
        String chID = group();
        Answer<LTInviteMemberResponse> invited = new Answer<LTInviteMemberResponse>() { };
        alice.inviteMembers(transID(), chID, members("bob"), LTJoinMethod.INVITATION, invited);
        invited.next();
        // bob's invite push is drained; the invitation alone does not make him a member.
        next(bobHeard);
        assertFalse(server.channels().isMember(chID, "bob"));

        Answer<LTJoinChannelResponse> joined = new Answer<LTJoinChannelResponse>() { };
        // "alice" is passed as the inviting user for the INVITATION join.
        bob.joinChannel(transID(), chID, LTJoinMethod.INVITATION, "alice", joined);
        assertEquals(Set.of("bob"), ids(joined.next().getMembers()));
        LTJoinChannelResponse told = next(aliceHeard);
        assertEquals(Set.of("bob"), ids(told.getMembers()));
        assertTrue(server.channels().isMember(chID, "bob"));

        Answer<LTJoinChannelResponse> refused = new Answer<LTJoinChannelResponse>() { };
        // A new alice-only group refuses a LINK join; h11 shows the same join accepted once the
        // channel properties allow it.
        bob.joinChannel(transID(), group(), LTJoinMethod.LINK, "alice", refused);
        assertEquals(403, refused.error().getCode());
    }

    @Test
    public void h7MemberRolesChangeOneOrMany() throws Exception {
        String chID = group("bob", "carol");
        Answer<LTMemberRoleResponse> one = new Answer<LTMemberRoleResponse>() { };
        // The single-user overload answers an LTMemberRoleResponse and bob hears MemberRole; the
        // list overload below answers an LTSetChannelMemberProfileResponse and bob hears
        // SetChannelMemberProfile.
        alice.setMemberRole(transID(), chID, "bob", LTChannelRole.MODERATOR, one);
        assertEquals(LTChannelRole.MODERATOR, one.next().getMembers().iterator().next().getRoleID());
        LTMemberRoleResponse told = next(bobHeard);
        assertEquals(Set.of("bob"), ids(told.getMembers()));

        Answer<LTSetChannelMemberProfileResponse> many = new Answer<LTSetChannelMemberProfileResponse>() { };
        alice.setMemberRole(transID(), chID, List.of("bob", "carol"), LTChannelRole.ADMIN, many);
        assertEquals(Set.of("bob", "carol"), ids(many.next().getMembers()));
        LTSetChannelMemberProfileResponse toldMany = next(bobHeard);
        assertEquals(Set.of("bob", "carol"), ids(toldMany.getMembers()));
        // Channels.ADMIN is the server's stored role value, checked for carol, who gets no push
        // read here.
        assertEquals(Channels.ADMIN, channel(chID).members.get("carol").roleID);
    }

    @Test
    public void h8MyPreferencesOfAChannelAddUp() throws Exception {
        String chID = group("bob");
        Answer<LTChannelPreferenceResponse> mute = new Answer<LTChannelPreferenceResponse>() { };
        // Preference changes are per member and alice's own; no push is read, and Heard.next would
        // pass over "ChannelPreference" anyway.
        alice.setChannelMute(transID(), chID, true, mute);
        assertTrue(mute.next().getChannelPreference().isMute());

        Answer<LTChannelPreferenceResponse> tone = new Answer<LTChannelPreferenceResponse>() { };
        alice.setChannelRingTone(transID(), chID, "bell", tone);
        assertEquals("bell", tone.next().getChannelPreference().getRingToneID());
        Answer<LTChannelPreferenceResponse> nickname = new Answer<LTChannelPreferenceResponse>() { };
        alice.setChannelUserNickname(transID(), chID, "Ali", nickname);
        LTChannelPreference all = nickname.next().getChannelPreference();
        // After three separate calls the third reply carries mute, tone and nickname together, so
        // the server merges each change into the stored preference.
        assertEquals(List.of(true, "bell", "Ali"), List.of(all.isMute(), all.getRingToneID(), all.getNickname()));

        Answer<LTChannelPreferenceResponse> generic = new Answer<LTChannelPreferenceResponse>() { };
        // The request sets only isMute; the nickname stays "Ali" on the server, so fields left
        // unset keep their stored values.
        alice.setChannelPreference(SetChannelPreferenceRequest.builder().transID(transID()).chID(chID).isMute(false).build(), generic);
        assertFalse(generic.next().getChannelPreference().isMute());
        assertEquals("Ali", channel(chID).members.get("alice").chNickname);
    }

    @Test
    public void h9TheChannelProfileIsChangedAndToldToTheMembers() throws Exception {
        String chID = group("bob");
        Answer<LTChannelProfileResponse> subject = new Answer<LTChannelProfileResponse>() { };
        alice.setChannelSubject(transID(), chID, "Renamed", subject);
        assertEquals("Renamed", subject.next().getChannelProfile().get("subject"));
        // The cast fixes T of the generic next, which has no target variable here.
        assertEquals("Renamed", ((LTChannelProfileResponse) next(bobHeard)).getChannelProfile().get("subject"));

        // All three requests are sent before any answer is read; each Answer has its own queue, so
        // the replies cannot be mixed up.
        Answer<LTChannelProfileResponse> ext = new Answer<LTChannelProfileResponse>() { };
        alice.setChannelExtProperties(transID(), chID, "{\"color\":\"red\"}", ext);
        Answer<LTChannelProfileResponse> attr = new Answer<LTChannelProfileResponse>() { };
        alice.setChannelCustomAttr(transID(), chID, 7, attr);
        Answer<LTChannelProfileResponse> ranking = new Answer<LTChannelProfileResponse>() { };
        alice.setChannelRanking(transID(), chID, 3, ranking);
        ext.next();
        attr.next();
        // The ranking reply carries only the field it changed.
        assertEquals(Map.of("ranking", 3), ranking.next().getChannelProfile());

        Channels.Channel ch = channel(chID);
        // The server keeps customAttr and ranking as longs; List.equals would not match Integer 7
        // with Long 7, so the L suffixes are required.
        assertEquals(List.of("Renamed", "{\"color\":\"red\"}", 7L, 3L), List.of(ch.subject, ch.chExtProperties, ch.customAttr, ch.ranking));
    }

    /**
     * Binds profileChanged to the accessors of the channel-profile file response.
     */
    private static LTChannelProfileFileResponse profileChanged(Answer<LTChannelProfileFileResponse> results) throws Exception {
        return profileChanged(results, LTChannelProfileFileResponse::getFileMessageStatus, LTChannelProfileFileResponse::getFileTransferResults);
    }

    @Test
    public void h10TheChannelAvatarIsUploadedAndDeleted() throws Exception {
        String chID = group("bob");
        // Any readable file in the cache directory will do; the avatar name comes from the
        // channel, not from this file.
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});

        Answer<LTChannelProfileFileResponse> set = new Answer<LTChannelProfileFileResponse>() { };
        alice.setChannelAvatar(transID(), chID, Uri.fromFile(photo), set);
        // Reads STATUS_FILE progress until the STATUS_MESSAGE reply, failing on any transfer
        // ending in _FAIL.
        LTChannelProfileFileResponse response = profileChanged(set);
        LTFileInfo avatar = (LTFileInfo) response.getChannelProfile().get("profileImageFileInfo");
        // The stored name is the chID plus the file's extension: photo.png becomes chID + ".png".
        assertEquals(chID + ".png", avatar.getFilename());
        assertEquals(LTStorageManager.StorageStatus.UPLOAD_DONE, response.getFileTransferResults().get(0).getStatus());
        assertTrue(avatarStored(chID));
        assertEquals(response.getChannelProfile().get("profileImageID"), channel(chID).profileImageID);
        // bob hears the new avatar as a ChannelProfile push carrying the same file info.
        LTChannelProfileResponse told = next(bobHeard);
        assertEquals(avatar.getFilename(), ((LTFileInfo) told.getChannelProfile().get("profileImageFileInfo")).getFilename());

        Answer<LTChannelProfileFileResponse> deleted = new Answer<LTChannelProfileFileResponse>() { };
        // Deletion is given the LTFileInfo from the upload reply.
        alice.deleteChannelAvatar(transID(), chID, avatar, deleted);
        assertEquals(LTStorageManager.StorageStatus.DELETE_DONE, profileChanged(deleted).getFileTransferResults().get(0).getStatus());
        assertFalse(avatarStored(chID));
        // Deletion leaves the server's profileImageID as an empty string.
        assertEquals("", channel(chID).profileImageID);
    }

    @Test
    public void h11ChannelPropertiesLetAnyoneJoin() throws Exception {
        String chID = group();
        Answer<Boolean> set = new Answer<Boolean>() { };
        // This setter answers a plain Boolean, and the server stores the type in lowercase as
        // "enterprise".
        alice.setChannelChProperties(transID(), chID, LTChannelType.ENTERPRISE, true, set);
        assertEquals(true, set.next());
        assertEquals("enterprise", channel(chID).chType);

        Answer<LTJoinChannelResponse> joined = new Answer<LTJoinChannelResponse>() { };
        // After the change, a LINK join with no invitation succeeds, unlike the last step of h6.
        bob.joinChannel(transID(), chID, LTJoinMethod.LINK, "alice", joined);
        assertEquals(Set.of("bob"), ids(joined.next().getMembers()));
        assertTrue(server.channels().isMember(chID, "bob"));
    }

    @Test
    public void theChannelRxWrappersGiveTheHelpersResults() throws Exception {
        String chID = newChannelID();
        // The Rx wrappers take the helper as their first argument and return a stream;
        // blockingFirst waits for its first reply.
        assertEquals(chID, LTChannelHelperKt.createGroupChannel(alice, transID(), chID, "Rx", members("bob")).blockingFirst().getChID());
        LTChannelProfileResponse renamed = LTChannelHelperKt.setChannelSubject(alice, transID(), chID, "Renamed").blockingFirst();
        assertEquals("Renamed", renamed.getChannelProfile().get("subject"));
        // bob can query the channel alice made with him and sees the new subject.
        assertEquals("Renamed", LTChannelHelperKt.queryChannel(bob, transID(), chID, false).blockingFirst().getChannels().get(0).getSubject());

        String other = group();
        // toList collects every reply until the stream completes, so the leave of two channels
        // yields two replies in either order.
        List<LTLeaveChannelResponse> left = LTChannelHelperKt.leaveChannel(alice, List.of(chID, other)).toList().blockingGet();
        assertEquals(Set.of(chID, other), Set.of(left.get(0).getChID(), left.get(1).getChID()));
    }

    @Test
    public void h18ChannelIDsComputedLocallyAreTheServers() throws Exception {
        // The single channel ID is the same whichever side computes it.
        assertEquals(bob.getSingleChannelID("alice"), alice.getSingleChannelID("bob"));
        assertEquals("alice:alice", alice.getSelfChannelID());
        assertEquals("alice:grouptimetosend", alice.getScheduledChannelID());
        assertEquals("shop_bob", alice.getFanSingleChID("shop", "bob"));
        // The IDs are sorted and joined with ';': c, a, b gives "a;b;c".
        assertEquals("a;b;c", alice.createSingleChannelID(List.of("c", "a", "b")));

        Answer<LTCreateChannelResponse> single = creating();
        bob.createSingleChannel(transID(), new LTMemberModel("alice"), single);
        assertEquals(alice.getSingleChannelID("bob"), single.next().getChID());
        // the server refuses a single channel under another ID
        Answer<LTCreateChannelResponse> wrong = creating();
        // "bob:alice" is the reversed form of the ID; the server answers 400 and keeps only
        // "alice:bob", still with both members.
        bob.createChannel(CreateChannelRequest.builder().transID(transID()).chID("bob:alice").chType(LTChannelType.SINGLE)
                .userObjects(members("alice")).build(), wrong);
        LTErrorInfo refused = wrong.error();
        assertEquals(400, refused.getCode());
        assertEquals(Set.of("alice", "bob"), Set.copyOf(server.channels().members("alice:bob")));
    }
}
