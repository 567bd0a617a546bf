/*
 * Drives the message helper through its Rx extension functions. A send and a query each give one
 * result, taken with blockingFirst. A file send gives a stream of results, from upload progress to
 * the sent message, and a recall gives results collected with toList. The text message's ID links
 * the send, the query by ID and the recall.
 */
package com.syvatix.sdk.im;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.syvatix.sdk.im.extension.rx.LTMessageHelperKtKt;
import com.syvatix.sdk.im.message.LTDocumentMessage;
import com.syvatix.sdk.im.message.LTFileMessageResponse;
import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTRecallMessagesResponse;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** R: the message helper's calls as Observables (a result, results until the last one, a stream). */
public class MessageRxTest extends MessagingBase {

    @Test
    public void theMessageCallsAreObservables() throws Exception {
        String msgID = LTMessageHelperKtKt.sendTextMessage(alice, text("rx")).blockingFirst().getMsgID();
        assertEquals(msgID, LTMessageHelperKtKt.queryMessage(bob, transID(), msgID).blockingFirst().getMessages().get(0).getMsgID());

        File file = new File(context.getCacheDir(), "rx.txt");
        Files.write(file.toPath(), "rx".getBytes(StandardCharsets.UTF_8));
        // toList waits for the stream to complete, so the list holds every status: upload results
        // first and the sent message last.
        List<LTFileMessageResponse> sent = LTMessageHelperKtKt.sendFileMessage(alice, LTDocumentMessage.builder().transID(transID())
                .chID(chID).fileUri(Uri.fromFile(file)).build()).toList().blockingGet();
        assertEquals(LTFileMessageStatus.STATUS_FILE, sent.get(0).getFileMessageStatus());
        assertEquals(LTFileMessageStatus.STATUS_MESSAGE, sent.get(sent.size() - 1).getFileMessageStatus());

        // The recall of the one text message must yield exactly one result, carrying its ID.
        List<LTRecallMessagesResponse> recalled = LTMessageHelperKtKt.recallMessage(alice, transID(), new ArrayList<>(List.of(msgID)), false)
                .toList().blockingGet();
        assertEquals(msgID, recalled.get(0).getMsgID());
        assertEquals(1, recalled.size());
    }
}
