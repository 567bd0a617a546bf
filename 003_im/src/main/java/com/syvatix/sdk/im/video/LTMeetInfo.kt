package com.syvatix.sdk.im.video

import java.io.Serializable

/**
 * Meeting information
 * @param meetID Meeting ID
 * @param chIDs Invited channel IDs
 * @param userIDs Invited users IDs
 * @param creator Meeting creator ID
 * @param startTime Meeting start time
 * @param endTime Meeting end time
 * @param meetDomain Meeting video domain
 * @param memberOnly Limit access to meeting channel members only
 * @param canJoinEarly Allow to join before meeting starts
 * @param canJoinAfter Allow to join after meeting ends
 * @param canEditBooking Allow to edit meeting
 * @param kickOnEnd End meeting cleanly for all participants
 */
data class LTMeetInfo(
        var meetID: String = "",
        var chIDs: MutableList<String> = mutableListOf(),
        var userIDs: MutableList<String> = mutableListOf(),
        var creator: String = "",
        var startTime: Long = 0,
        var endTime: Long = 0,
        var meetDomain: MutableList<String> = mutableListOf(),
        var memberOnly: Boolean = false,
        var canJoinEarly: Boolean = false,
        var canJoinAfter: Boolean = false,
        var canEditBooking: Boolean = false,
        var kickOnEnd: Boolean = false,
) : Serializable
