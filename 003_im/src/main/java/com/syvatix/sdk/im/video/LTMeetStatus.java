/*
 * Meeting status read from and written to JSON by Jackson, where create maps a server return code
 * to a constant but getValue writes the constant's own small number, so the two directions use
 * different numbers.
 */
package com.syvatix.sdk.im.video;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LTMeetStatus {

    MEET_ROOM_CREATE_SUCCESS(1),
    MEET_ROOM_EXIST(2),
    MEET_ROOM_NOT_EXIST(3),
    MEET_PASSWORD_SUCCESS(4),
    MEET_PASSWORD_ERROR(5),
    MEET_INVITE_MESSAGE(6),
    MEET_REJECT_MESSAGE(7),
    MEET_ANSWER_MESSAGE(8),
    MEET_BUSY_MESSAGE(9),
    MEET_TIMEOUT_MESSAGE(10),
    UNKNOWN(0);

    private final int value;

    private LTMeetStatus(int value) {
        this.value = value;
    }

    // Maps a server return code to a status; 0 means the room was created.
    @JsonCreator
    public static LTMeetStatus create(int value) {
        // For example, 1203 gives MEET_PASSWORD_ERROR and 0 gives MEET_ROOM_CREATE_SUCCESS, while
        // any code not listed, such as 1204, falls to UNKNOWN.
        switch (value) {
            case 1201:
                return LTMeetStatus.MEET_ROOM_EXIST;
            case 1202:
                return LTMeetStatus.MEET_ROOM_NOT_EXIST;
            case 1203:
                return LTMeetStatus.MEET_PASSWORD_ERROR;
            case 2501:
                return LTMeetStatus.MEET_INVITE_MESSAGE;
            case 2502:
                return LTMeetStatus.MEET_REJECT_MESSAGE;
            case 2503:
                return LTMeetStatus.MEET_ANSWER_MESSAGE;
            case 2504:
                return LTMeetStatus.MEET_BUSY_MESSAGE;
            case 2505:
                return LTMeetStatus.MEET_TIMEOUT_MESSAGE;
            case 0:
                return MEET_ROOM_CREATE_SUCCESS;
            default:
                return LTMeetStatus.UNKNOWN;

        }
    }

    /**
     * Serializes MEET_ROOM_EXIST as 2, and reading 2 back through create yields UNKNOWN because 2
     * is not one of the matched return codes.
     */
    @JsonValue
    public int getValue() {
        return this.value;
    }
}
