/*
 * Query response that pairs a message ID with its MessageReadUser entries.
 */
package com.syvatix.sdk.im.queries;

import java.util.List;

import lombok.Data;

@Data
public class LTQueryMessageReadUsersResponse extends LTIQResponse {
    String msgID;
    List<MessageReadUser> users;
}
