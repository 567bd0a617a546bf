package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 訊息類型
 */
public enum LTMessageType {

    /**
     * 個人訊息 - 支援訊息類型查詢
     */
    TYPE_CAPABILITY(0),
    /**
     * 個人訊息 - 純文字
     */
    TYPE_TEXT(1),
    /**
     * 個人訊息 - 貼圖
     */
    TYPE_STICKER(2),
    /**
     * 個人訊息 - 圖片
     */
    TYPE_IMAGE(3),
    /**
     * 個人訊息 - 影片
     */
    TYPE_VIDEO(4),

    /**
     * 個人訊息 - 語音
     */
    TYPE_VOICE(5),

    /**
     * 個人訊息 - 聯絡人
     */
    TYPE_CONTACT(6),

    /**
     * 個人訊息 - 位置
     */
    TYPE_LOCATION(7),

    /**
     * 個人訊息 - 檔案
     */
    TYPE_DOCUMENT(8),

    /**
     * 個人訊息 - 訊息事件透過[目前企業帳號登入的裝置]推送同步後，收到的訊息；<br/>
     * 又稱為系統訊息，是用內容來辨別各種群組事件
     */
    TYPE_COMPANY_TEXT(10),

    /**
     * 預留給 [Syvatix SDK] 解析非標準型定義訊息
     */
    TYPE_ELASTIC(12),

    /**
     * 個人訊息 - 回覆
     */
    TYPE_POSTBACK(13),

    /**
     * 個人訊息 - 回復文字
     */
    TYPE_POSTBACK_TEXT(14),
    TYPE_AOTP_VERIFICATION(74),

    /**
     * 群組訊息 - 排程投票
     */
    TYPE_SCHEDULE_VOTE(203),

    /**
     * 群組訊息 - 文字類型投票
     */
    TYPE_VOTE_TEXT(101),

    /**
     * 群組訊息 - 貼圖類型投票
     */
    TYPE_VOTE_STICKER(102),

    /**
     * 群組訊息 - 圖像類型投票
     */
    TYPE_VOTE_IMAGE(103),

    /**
     * 群組訊息 - 影片類型投票
     */
    TYPE_VOTE_VIDEO(104),

    /**
     * 群組訊息 - 語音類型投票
     */
    TYPE_VOTE_VOICE(105),

    /**
     * 群組訊息 - 聯絡人類型投票
     */
    TYPE_VOTE_CONTACT(106),

    /**
     * 群組訊息 - 位置類型投票
     */
    TYPE_VOTE_LOCATION(107),

    /**
     * 群組訊息 - 檔案類型投票
     */
    TYPE_VOTE_DOCUMENT(108),

    /**
     * 群組訊息 - 回覆投票
     */
    TYPE_VOTE_CAST(109),

    TYPE_SCHEDULE_VOTE_IN_DUE_TIME(204),
    TYPE_SCHEDULE_MSG(205),
    TYPE_SCHEDULE_MSG_IN_DUE_TIME(206),
    /**
     * 個人、群組訊息 - 監控截圖
     */
    TYPE_MONITORING_SCREENSHOT(221),
    /**
     * 個人、群組訊息 - 監控複製文字
     */
    TYPE_MONITORING_COPY_TEXT(222),
    /**
     * 個人、群組訊息 - 監控轉發
     */
    TYPE_MONITORING_FORWARD(223),
    /**
     * 個人、群組訊息 - 監控下載/匯出
     */
    TYPE_MONITORING_SAVE(224),
    /**
     * 群組事件 - 建立群組<br/>
     * <b>舊版，新版請參考 [TYPE_CREATE_CHANNEL]</b>
     */
    TYPE_CREATE_CHANNEL_OLD(1001),

    /**
     * 群組事件 - 解散群組
     */
    TYPE_DISMISS_CHANNEL(1002),

    /**
     * 群組事件 - 離開群組
     */
    TYPE_LEAVE_CHANNEL(1003),

    /**
     * 群組事件 - 邀請他人入群
     */
    TYPE_INVITE_MEMBER(1004),

    /**
     * 群組事件 - 建立群組
     */
    TYPE_CREATE_CHANNEL(1017),

    /**
     * 群組事件 - 通知邀請結果
     */
    TYPE_ANSWER_INVITATION(1005),

    /**
     * 群組事件 - 踢除成員
     */
    TYPE_KICK_MEMBERS(1006),

    /**
     * 群組事件 - 變更群組主題
     */
    TYPE_MODIFY_CHANNEL_SUBJECT(1008),

    /**
     * 群組事件 - 變更群組頭像
     */
    TYPE_MODIFY_CHANNEL_PROFILE_ID(1009),

    /**
     * 群組事件 - 改變群組中 LIST 成員風格<br/>
     * <b>新版，舊版請參考 [TYPE_MODIFY_MEMBER_ROLE_ID]</b>
     */
    TYPE_MODIFY_MEMBER_ROLE_ID_V2(1018),

    /**
     * 群組事件 - 改變群組中 LIST 成員風格<br/>
     * <b>舊版，新版請參考 [TYPE_MODIFY_MEMBER_ROLE_ID_V2]</b>
     */
    TYPE_MODIFY_MEMBER_ROLE_ID(1010),

    /**
     * 個人訊息 - 改變單一群組在 [我的最愛] 狀態<br/>
     * <b>(同一企業帳號多裝置同步)</b>
     */
    TYPE_SET_CHANNEL_PREF(1011),

    TYPE_SET_USER_PROFILE(1012),
    TYPE_SET_CHANNEL_USER_PROFILE(1013),
    TYPE_SET_CHANNEL_PROFILE(1015),
    TYPE_MODIFY_USER_PROFILES(1016),
    TYPE_MARK_READ(1101),
    TYPE_DELETE_MESSAGE(1102),
    TYPE_DELETE_CHANNEL_MESSAGE(1103),

    /**
     * 個人、群組訊息 - 收回訊息
     */
    TYPE_RECALL_MESSAGE(1104),
    TYPE_CREATE_PUBLIC_NEWS_CHANNEL(1201),
    TYPE_CREATE_PUBLIC_NEWS_MESSAGE(1202),
    TYPE_CREATE_CORP_NEWS_CHANNEL(1203),
    TYPE_CREATE_CORP_NEWS_MESSAGE(1204),
    TYPE_MARK_READ_NEWS(1205),
    TYPE_INCOMING_CALL(2001),
    TYPE_HANG_CALL(2002),
    TYPE_CALL_LOG(2003),
    TYPE_MEET_INCOMING(2501),
    TYPE_REJECT_MEET(2502),
    TYPE_ANSWER_MEET(2503),
    TYPE_MEET_BUSY(2504),
    TYPE_MEET_TIMEOUT(2505),
    TYPE_MEET_IGNORE(2506),
    TYPE_MEET(2511),
    TYPE_CUSTOM_CONTENT_MESSAGE(3000),
    TYPE_CUSTOM_CONTENT_MESSAGE_NO_NOTIFY(3001),
    TYPE_CUSTOM_CONTENT_MESSAGE_WITH_NOTIFY(3002),
    TYPE_SET_QUERY_MESSAGE_TIME(9001),
    TYPE_RESEND_GCMTOKEN(9002),
    TYPE_KEEP_XMMP_ALWAYS_ALIVE(9003),
    TYPE_SET_CALL_PARAMETER(9004),
    TYPE_LOG_COMMAND(9005),
    TYPE_KEEP_GCM_ALIVE(9006),

    /**
     * 後台事件 - 更新聯絡人
     */
    TYPE_MQ_UPDATECONTACT(9101),
    TYPE_MQ_UPDATECOMPANYMEMBER(9102),
    TYPE_MQ_UPDATEWHITEPAGEBOOK(9103),
    TYPE_MQ_UPDATEPLAN(9104),
    TYPE_MQ_UPDATEOFFICILGROUP(9105),
    TYPE_MQ_UPDATECOMPANYPHONEBOOK(9106),
    TYPE_SYSTEM_UPDATECHANNELMETADATA(9109),

    /**
     * 系統事件 - 綁定 email 與電話號碼
     */
    TYPE_SYSTEM_BIND_ACCOUNT(9111),

    /**
     * 系統事件 - 解除綁定 email 與電話號碼
     */
    TYPE_SYSTEM_UNBIND_ACCOUNT(9112),
    TYPE_SYSTEM_MODIFY_GRAPH(9113),
    TYPE_SYSTEM_MULTIPLE_ACCOUNT(9200),
    TYPE_SYSTEM_DELETED_USER(9202),

    /**
     * 系統事件 - 個人私有訊息更新
     */
    TYPE_SYSTEM_PRIVATE_MENU_UPDATE(9300),
    TYPE_SYSTEM_ACCOUNT_CHANGE_PASSWORD(9501),
    TYPE_SYSTEM_PERMISSION_UPDATE(9502),

    /**
     * 未知訊息類型
     */
    UNKNOWN(0);

    /**
     * Wire code for this type. JSON carries it and create matches on it, so each code must stay
     * distinct; only TYPE_CAPABILITY and UNKNOWN share 0.
     */
    private final int value;

    LTMessageType(int value) {
        this.value = value;
    }

    /**
     * Jackson builds the enum from the bare integer through this method. A code with no constant
     * maps to UNKNOWN instead of failing deserialization.
     */
    @JsonCreator
    public static LTMessageType create(int value) {

        // No constant has a negative code, so these return early without scanning.
        if (value < 0) {
            return UNKNOWN;
        }

        // Linear scan in declaration order, where the first match wins. Declaration order is not
        // numeric (203 comes before 101), so order matters only for a shared code: 0 resolves to
        // TYPE_CAPABILITY because it is declared before UNKNOWN.
        for (LTMessageType type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        // Reached for any unlisted positive code, e.g. 11 or 9999.
        return UNKNOWN;
    }

    /**
     * Serialized as the plain integer. UNKNOWN is written as 0, which create maps to
     * TYPE_CAPABILITY.
     */
    @JsonValue
    public int getValue() {
        return value;
    }

    /**
     * True only for these six types. Contact and monitoring screenshot count as files, while text,
     * sticker and location return false.
     */
    public boolean isFileMessage() {
        return (
                this == TYPE_IMAGE ||
                        this == TYPE_VIDEO ||
                        this == TYPE_VOICE ||
                        this == TYPE_CONTACT ||
                        this == TYPE_DOCUMENT ||
                        this == TYPE_MONITORING_SCREENSHOT
        );
    }
}
