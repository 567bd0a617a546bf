/*
 * Unlike the message classes it has setters and a no-args constructor, so a result can be created
 * empty and then filled in field by field as the upload reports progress.
 */
package com.syvatix.sdk.im.message;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A file message's result: upload progress (STATUS_FILE with the transfer results), then the
 * sent message (STATUS_MESSAGE).
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
public class LTFileMessageResponse extends LTSendMessageResponse {
    private LTFileMessageStatus fileMessageStatus;
    private List<LTFileTransferResult> fileTransferResults;
}
