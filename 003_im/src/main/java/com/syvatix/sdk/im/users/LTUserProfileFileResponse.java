/*
 * Adds upload progress to a profile change so that avatar calls report both the transfer results
 * and the profile through one type. It has no Lombok accessor annotation of its own, so the
 * hand-written getters and setters are the only accessors of the two fields. The equals and
 * hashCode inherited from the parent's @Data do not include them.
 */
package com.syvatix.sdk.im.users;

import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTFileTransferResult;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * The user profile response with the file transfer results of the avatar set and delete calls.
 * The getters are written out because Kotlin calls getFileMessageStatus.
 */
@SuperBuilder
@NoArgsConstructor
public class LTUserProfileFileResponse extends LTSetUserProfileResponse {

    LTFileMessageStatus fileMessageStatus;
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
