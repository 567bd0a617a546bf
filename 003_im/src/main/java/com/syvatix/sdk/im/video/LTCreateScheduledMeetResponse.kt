package com.syvatix.sdk.im.video

import com.syvatix.sdk.im.queries.LTIQResponse
import java.io.Serializable

/**
 * Response data of create scheduled meeting
 * @param meetInfo Meeting information
 * @param extInfo Extended information
 */
class LTCreateScheduledMeetResponse : LTIQResponse(), Serializable {
    /**
     * Meeting information
     */
    var meetInfo: LTMeetInfo? = null
    /**
     * Extended information is free-form text and may be null.
     */
    var extInfo: String? = null
}
