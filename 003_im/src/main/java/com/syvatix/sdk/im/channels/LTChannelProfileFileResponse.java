/*
 * Extends the channel profile response with file-transfer details for the avatar set and delete
 * calls. It adds a file message status and a list of per-file transfer results, with getters and
 * setters written out by hand.
 */
package com.syvatix.sdk.im.channels;

import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTFileTransferResult;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor

public class LTChannelProfileFileResponse extends LTChannelProfileResponse {

    LTFileMessageStatus fileMessageStatus;
    /**
     * One entry per transferred file; the list is only ever assigned through the setter and never
     * created here.
     */
    List<LTFileTransferResult> fileTransferResults;

    public LTFileMessageStatus getFileMessageStatus() {
        return fileMessageStatus;
    }

    public void setFileMessageStatus(LTFileMessageStatus fileMessageStatus) {
        this.fileMessageStatus = fileMessageStatus;
    }

    public List<LTFileTransferResult> getFileTransferResults() {
        return fileTransferResults;
    }

    public void setFileTransferResults(List<LTFileTransferResult> fileTransferResults) {
        this.fileTransferResults = fileTransferResults;
    }
}
