/*
 * Receives stanzas from the XMPP connection, moves their handling onto one background looper
 * thread that is created on first use, and routes each stanza either to the pending send job it
 * answers or to the incoming-message handler. For a Message, the first 36 characters of its stanza
 * ID are looked up in the resender. A job with a streaming response gets the parsed replies,
 * counts and errors; otherwise the message is treated as incoming. A QueryPacketResponse is
 * decoded by its own toQueryResult and delivered to the matching job, and any other stanza is only
 * logged.
 */
package com.syvatix.sdk.im.packet;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.HandlerThread;

import com.syvatix.sdk.im.LTIMErrorResponse;
import com.syvatix.sdk.im.LTIMManagerListener;
import com.syvatix.sdk.im.StreamingComplete;
import com.syvatix.sdk.im.message.ExtInfoParser;
import com.syvatix.sdk.im.message.IncomingMessageHandler;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTRecallMessagesResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTLog;

import java.io.IOException;
import java.util.Map;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class PacketReceiver implements StanzaListener {
    public static String TAG = PacketReceiver.class.getSimpleName();


    /**
     * Source of send jobs keyed by transaction ID; getJob is called on it for every Message and
     * query response, so it must be set.
     */
    private LTPacketResender packetResender;
    private HandlerThread mThread; //  註冊訊息接收器通用執行緒

    public PacketReceiver(LTPacketResender packetResender) {
        this.packetResender = packetResender;
    }


    /**
     * Stays null until the first stanza arrives. If the Handler cannot be built it stays null, and
     * the next call starts another HandlerThread.
     */
    private Handler threadHandler = null;

    /**
     * Returns null when the looper could not be wrapped, which makes processStanza handle the
     * stanza on the caller's thread instead.
     */
    private Handler getHandleMessageThreadHanlder() {
        if (threadHandler == null) {
            mThread = new HandlerThread("LTHandleMessageThread");
            mThread.start();
            //注意，我們要拿到子執行緒的Looper，就一定要呼叫start方法，不然一直會為空。
            try {
                threadHandler = new Handler(mThread.getLooper());
            } catch (Exception e) {
                LTLog.e(TAG, "LTHandleMessageThread is not alive");
            }
        }

        return threadHandler;
    }

    private BroadcastReceiver channelUpdatedReceiver = null; //ChannelUpdated
    LTIMManagerListener imManagerListener;
    /**
     * When false, replies matched to a send job are also passed on as incoming messages after the
     * job has been notified.
     */
    private Boolean ignoreSelfIncoming = true; // 是否透過IncomingMessage來接收自己發送出的訊息

    public LTIMManagerListener getImManagerListener() {
        return imManagerListener;
    }

    /**
     * Both values replace the previous ones. A null ignoreSelfIncoming would throw when
     * handleStanza unboxes it.
     */
    public void setImManagerListener(LTIMManagerListener imManagerListener, Boolean ignoreSelfIncoming) {
        this.imManagerListener = imManagerListener;
        this.ignoreSelfIncoming = ignoreSelfIncoming;
    }


    /**
     *  把處理Message的行為丟到另一個Thread，取不到該Thread時就直接在目前的Thread處理。
     */
    public void processStanza(Stanza packet) {
        // Null stanzas are logged and dropped before any thread is touched.
        if (packet == null) {
            LTLog.e(TAG, "processStanza stanza is null");
            return;
        }

        Handler handler = this.getHandleMessageThreadHanlder();
        if (handler != null) {
            // A Looper runs posted tasks one at a time, so stanzas are handled in arrival order on
            // this single thread.
            handler.post(() -> handleStanza(packet));
        } else {
            handleStanza(packet);
        }
    }

    private void handleStanza(Stanza packet) {
        if (packet instanceof Message) {
            Message message = (Message)packet;

            String transId = packet.getStanzaId();

            // Job keys are 36 characters long, so a longer ID keeps only its first 36; a
            // 40-character ID and its 36-character prefix resolve to the same job.
            if (transId.length() > 36)
                transId = transId.substring(0, 36);

            SendPacketJob sendPacketJob = this.packetResender.getJob(transId);
            // Only a job that carries a streaming response consumes the reply. Without one,
            // control falls through to the incoming handling below.
            if (sendPacketJob != null && sendPacketJob.getStreamingResponsePacket() != null) {

                try {
                    StreamingResponsePacket streamingResponse = sendPacketJob.getStreamingResponsePacket();
                    StreamingComplete streamingComplete = streamingResponse.getStreamingComplete();

                    // The body is read once as a generic map to check returnCode and the keys,
                    // then read again into a typed response.
                    Map<String,Object> resultJson = DataObjectMapper.getInstance().readValue(message.getBody(), Map.class);

                    Integer returnCode = (Integer) resultJson.get("returnCode");
                    // Zero means success. Any other code ends the job through onError, carrying
                    // the server's code and description.
                    if (returnCode == 0) {
                        if (message.getType() == Message.Type.recall_messages) {
                            LTRecallMessagesResponse response = DataObjectMapper.getInstance().readValue(message.getBody(), LTRecallMessagesResponse.class);
                            // A body holding a recall_messages key only sets the expected total to
                            // that list's size, or 0 when the list is absent, and emits nothing.
                            // Any other recall body is emitted and counted as one item.
                            if (resultJson.containsKey("recall_messages")) {
                                streamingComplete.setTotalCount((response.getRecallMessages() != null) ? response.getRecallMessages().size(): 0);
                                LTLog.d(TAG + ":PATRICK-handleStanza１", ": " + message.toXML(""));
                            }
                            else {
                                ExtInfoParser.getInstance().formatExtInfoData(response);
                                LTLog.d(TAG + ":PATRICK-handleStanza２", ": " + message.toXML(""));
                                streamingComplete.increaseCount();
                                streamingResponse.onNext(response);
                            }
                        }
                        else {
                            // Ordinary replies are parsed, have their ext info formatted, then are
                            // counted and emitted to the job.
                            LTMessageResponse messageResponse = LTMessageResponse.FromJsonString(message.getBody());
                            ExtInfoParser.getInstance().formatExtInfoData(messageResponse);
                            LTLog.d(TAG + ":PATRICK-handleStanza", ": " + message.toXML(""));
                            streamingComplete.increaseCount();
                            streamingResponse.onNext(messageResponse);
                        }
                    } else {
                        LTIMErrorResponse errorResponse = DataObjectMapper.getInstance().readValue(message.getBody(), LTIMErrorResponse.class);

                        LTErrorInfo error = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR,
                                errorResponse.getReturnCode(), errorResponse.getErrorDescript());

                        streamingResponse.onError(error);
                    }

                    /**
                     *  當且僅當我們明確地知道這個incomming message不會被需要當作傳送端obj的callback回來的話，
                     *  我們會把他轉送到 IncomingMessage EventHanlder
                     */
                    LTLog.d(TAG, "handleStanza PacketReceiver:" + this + " ignoreSelfIncoming : " + ignoreSelfIncoming);
                    // This path is reached only after the job has been notified. It forwards the
                    // same message as incoming only when asked to, and returns either way, so the
                    // forwarding at the bottom does not run.
                    if (!ignoreSelfIncoming) {
                        IncomingMessageHandler.handleStanza(this.imManagerListener, message);
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A reply the job cannot read ends the job with the error.
                    sendPacketJob.getStreamingResponsePacket().onError(LTErrorInfo.getIMException(e));
                    return;
                }
            }
            // Reached when no job with a streaming response matches, so the message goes to the
            // listener as a new incoming message.
            LTLog.d(TAG,"handleStanza PacketReceiver:" + this);
            IncomingMessageHandler.handleStanza(this.imManagerListener, message);

        } else if (packet instanceof QueryPacketResponse) {
            try {
                String transId = packet.getStanzaId();

                // Same 36-character truncation as for messages, so query replies find their job
                // the same way.
                if (transId.length() > 36)
                    transId = transId.substring(0, 36);

                SendPacketJob sendPacketJob = this.packetResender.getJob(transId);
                // With no matching job the query response is dropped without notice.
                if (sendPacketJob != null && sendPacketJob.getStreamingResponsePacket() != null) {
                    final StreamingResponsePacket streamingResponse = sendPacketJob.getStreamingResponsePacket();

                    ((QueryPacketResponse)packet).toQueryResult(new LTCallbackResultListener<LTIQResponse>() {
                        @Override
                        public void onResult(LTIQResponse result) {
                            streamingResponse.onNext(result);
                        }

                        @Override
                        public void onError(LTErrorInfo error) {
                            if (error instanceof LTErrorInfo) {
                                streamingResponse.onError(error);
                            }
                            else {
                                streamingResponse.onError(LTErrorInfo.getIMException(error));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.imManagerListener != null) {
                    this.imManagerListener.onError(LTErrorInfo.getIMException(e));
                }
            }
        } else {
            LTLog.i(TAG, "stanza:"+ packet.toString());
        }
    }


}
