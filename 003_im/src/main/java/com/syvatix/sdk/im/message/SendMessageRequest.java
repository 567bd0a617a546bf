/*
 * Carries the fields of an outgoing instant message and turns them into JSON and back through the
 * shared DataObjectMapper. A request can come from Jackson, which uses the public no-argument
 * constructor and the setters, from the all-arguments constructor, or from a self-typed builder
 * whose concrete implementation copies each builder field into a new request. Before it
 * serializes, toJsonString passes the request to ExtInfoParser whenever a reply message is set, so
 * that step runs again on every call. Equality, hashing and the request's string form cover only
 * the fifteen fields declared here and no state from MessageRequestAbstract.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.utils.DataObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Message request for sending message
 */
class SendMessageRequest extends MessageRequestAbstract {

    /**
     * Parses with the shared mapper, which fills a request made by the no-argument constructor.
     * Bad JSON is thrown to the caller as an IOException, unlike toJsonString, which swallows its
     * failures.
     */
    public static SendMessageRequest FromJsonString(String json) throws IOException {
        return DataObjectMapper.getInstance().readValue(json, SendMessageRequest.class);
    }

    /**
     * Returns the JSON form of the current field values. If a reply message is present, the
     * request may be changed as a side effect before it is written.
     */
    @Override
    public String toJsonString() {
        try {
            // The parser gets this very request, and it is called before the mapper reads any
            // getter, so whatever it sets on the request is written out. Each later call of
            // toJsonString on the same request calls the parser again.
            if (this.replyMessage != null) {
                ExtInfoParser.getInstance().formatReplyDatatoExtInfo(this);
            }
            return DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // A serialization error is only printed to standard error and is not passed on to the
            // caller.
            e.printStackTrace();
        }
        // Reached only after a JsonProcessingException. Callers then get the literal "{}" instead
        // of an exception, so a failed serialization looks like an empty object.
        return "{}";
    }

    // send to channel Id
    private String chID;
    // send to channel type
    private LTChannelType chType;
    // main message content
    private String msgContent;
    // message type
    private LTMessageType msgType;
    // is encrypted or not
    private Boolean encrypted;
    // tag user in msg
    private String msgTagUser;
    // msg category
    private String msgCategory;
    // send msg with file name
    private String filename;
    // send msg with extinfos
    private String extInfo;
    // the timestamp to be sent
    private Long timeToSend;
    // child messages
    List<Map<String, Object>> childMessages;
    // send msg with file size
    private Long filesize;
    // reply message
    private LTReplyMessage replyMessage;
    // parent msg id
    private String parentMsgID;

    /**
     * Like every field here, it stays null unless a setter, the builder or a constructor assigns
     * it, and it counts in equals, hashCode and toString.
     */
    private Long customizeBits;

    /**
     * Used only by the builder's build method. Every field is copied as is, with no defaults and
     * no checks, so any value the builder never set stays null.
     */
    protected SendMessageRequest(final SendMessageRequestBuilder<?, ?> builder) {
        // Java requires the super call to come first. It fills the base-class state from the same
        // builder before the fields of this class are copied.
        super(builder);
        chID = builder.chID;
        chType = builder.chType;
        msgContent = builder.msgContent;
        msgType = builder.msgType;
        encrypted = builder.encrypted;
        msgTagUser = builder.msgTagUser;
        msgCategory = builder.msgCategory;
        filename = builder.filename;
        extInfo = builder.extInfo;
        timeToSend = builder.timeToSend;
        // Only the list reference is copied. The request and the builder share one list, so later
        // changes to it through either one show up in both.
        childMessages = builder.childMessages;
        filesize = builder.filesize;
        replyMessage = builder.replyMessage;
        parentMsgID = builder.parentMsgID;
        customizeBits = builder.customizeBits;
    }

    /**
     * Hands out the one concrete builder. The wildcard types let subclass builders, which have
     * their own type parameters, share this base type.
     */
    public static SendMessageRequestBuilder<?, ?> builder() {
        return new SendMessageRequestBuilderImpl();
    }

    public String getChID() {
        return chID;
    }

    public LTChannelType getChType() {
        return chType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public LTMessageType getMsgType() {
        return msgType;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public String getMsgTagUser() {
        return msgTagUser;
    }

    public String getMsgCategory() {
        return msgCategory;
    }

    public String getFilename() {
        return filename;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public Long getTimeToSend() {
        return timeToSend;
    }

    public List<Map<String, Object>> getChildMessages() {
        return childMessages;
    }

    public Long getFilesize() {
        return filesize;
    }

    public LTReplyMessage getReplyMessage() {
        return replyMessage;
    }

    public String getParentMsgID() {
        return parentMsgID;
    }

    public Long getCustomizeBits() {
        return customizeBits;
    }

    /**
     * The setters let Jackson fill a request after the no-argument constructor runs, and they let
     * callers change a built request. toJsonString always reads the values as they are at call
     * time.
     */
    public void setChID(String chID) {
        this.chID = chID;
    }

    public void setChType(LTChannelType chType) {
        this.chType = chType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgType(LTMessageType msgType) {
        this.msgType = msgType;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setMsgTagUser(String msgTagUser) {
        this.msgTagUser = msgTagUser;
    }

    public void setMsgCategory(String msgCategory) {
        this.msgCategory = msgCategory;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setTimeToSend(Long timeToSend) {
        this.timeToSend = timeToSend;
    }

    public void setChildMessages(List<Map<String, Object>> childMessages) {
        this.childMessages = childMessages;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public void setReplyMessage(LTReplyMessage replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void setParentMsgID(String parentMsgID) {
        this.parentMsgID = parentMsgID;
    }

    public void setCustomizeBits(Long customizeBits) {
        this.customizeBits = customizeBits;
    }

    /**
     * Two requests are equal when all fifteen fields of this class match, with null matching only
     * null. Fields of MessageRequestAbstract are not compared, so requests that differ only there
     * count as equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SendMessageRequest)) return false;
        final SendMessageRequest other = (SendMessageRequest) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to turn down plain SendMessageRequest objects.
        if (!other.canEqual(this)) return false;
        // Each field follows the same pattern. If this side is null, the other side must also be
        // null. Otherwise the field's own equals decides, and the first mismatch returns false.
        final Object this$chID = this.getChID();
        final Object other$chID = other.getChID();
        if (this$chID == null ? other$chID != null : !this$chID.equals(other$chID)) return false;
        final Object this$chType = this.getChType();
        final Object other$chType = other.getChType();
        if (this$chType == null ? other$chType != null : !this$chType.equals(other$chType))
            return false;
        final Object this$msgContent = this.getMsgContent();
        final Object other$msgContent = other.getMsgContent();
        if (this$msgContent == null ? other$msgContent != null : !this$msgContent.equals(other$msgContent))
            return false;
        final Object this$msgType = this.getMsgType();
        final Object other$msgType = other.getMsgType();
        if (this$msgType == null ? other$msgType != null : !this$msgType.equals(other$msgType))
            return false;
        final Object this$encrypted = this.getEncrypted();
        final Object other$encrypted = other.getEncrypted();
        if (this$encrypted == null ? other$encrypted != null : !this$encrypted.equals(other$encrypted))
            return false;
        final Object this$msgTagUser = this.getMsgTagUser();
        final Object other$msgTagUser = other.getMsgTagUser();
        if (this$msgTagUser == null ? other$msgTagUser != null : !this$msgTagUser.equals(other$msgTagUser))
            return false;
        final Object this$msgCategory = this.getMsgCategory();
        final Object other$msgCategory = other.getMsgCategory();
        if (this$msgCategory == null ? other$msgCategory != null : !this$msgCategory.equals(other$msgCategory))
            return false;
        final Object this$filename = this.getFilename();
        final Object other$filename = other.getFilename();
        if (this$filename == null ? other$filename != null : !this$filename.equals(other$filename))
            return false;
        final Object this$extInfo = this.getExtInfo();
        final Object other$extInfo = other.getExtInfo();
        if (this$extInfo == null ? other$extInfo != null : !this$extInfo.equals(other$extInfo))
            return false;
        final Object this$timeToSend = this.getTimeToSend();
        final Object other$timeToSend = other.getTimeToSend();
        if (this$timeToSend == null ? other$timeToSend != null : !this$timeToSend.equals(other$timeToSend))
            return false;
        final Object this$childMessages = this.getChildMessages();
        final Object other$childMessages = other.getChildMessages();
        // List.equals compares element by element in order, so two lists holding equal maps in a
        // different order are not equal.
        if (this$childMessages == null ? other$childMessages != null : !this$childMessages.equals(other$childMessages))
            return false;
        final Object this$filesize = this.getFilesize();
        final Object other$filesize = other.getFilesize();
        if (this$filesize == null ? other$filesize != null : !this$filesize.equals(other$filesize))
            return false;
        final Object this$replyMessage = this.getReplyMessage();
        final Object other$replyMessage = other.getReplyMessage();
        if (this$replyMessage == null ? other$replyMessage != null : !this$replyMessage.equals(other$replyMessage))
            return false;
        final Object this$parentMsgID = this.getParentMsgID();
        final Object other$parentMsgID = other.getParentMsgID();
        if (this$parentMsgID == null ? other$parentMsgID != null : !this$parentMsgID.equals(other$parentMsgID))
            return false;
        final Object this$customizeBits = this.getCustomizeBits();
        final Object other$customizeBits = other.getCustomizeBits();
        if (this$customizeBits == null ? other$customizeBits != null : !this$customizeBits.equals(other$customizeBits))
            return false;
        // All fifteen checks passed.
        return true;
    }

    /**
     * A subclass that adds its own state can override this to return false for plain requests, and
     * that makes equals fail in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SendMessageRequest;
    }

    /**
     * Uses the same fifteen fields as equals, so equal requests get equal hashes. Each step
     * multiplies the running value by 59 and then adds the field's hash, or 43 for null. If the
     * first two fields are null, the value goes 1 to 1*59+43=102 and then to 102*59+43=6061. Any
     * overflow wraps silently, as int arithmetic does.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $chID = this.getChID();
        // Field order matters. Swapping two fields' values changes the result, because each
        // earlier field has been multiplied by 59 more times.
        result = result * PRIME + ($chID == null ? 43 : $chID.hashCode());
        final Object $chType = this.getChType();
        result = result * PRIME + ($chType == null ? 43 : $chType.hashCode());
        final Object $msgContent = this.getMsgContent();
        result = result * PRIME + ($msgContent == null ? 43 : $msgContent.hashCode());
        final Object $msgType = this.getMsgType();
        result = result * PRIME + ($msgType == null ? 43 : $msgType.hashCode());
        final Object $encrypted = this.getEncrypted();
        result = result * PRIME + ($encrypted == null ? 43 : $encrypted.hashCode());
        final Object $msgTagUser = this.getMsgTagUser();
        result = result * PRIME + ($msgTagUser == null ? 43 : $msgTagUser.hashCode());
        final Object $msgCategory = this.getMsgCategory();
        result = result * PRIME + ($msgCategory == null ? 43 : $msgCategory.hashCode());
        final Object $filename = this.getFilename();
        result = result * PRIME + ($filename == null ? 43 : $filename.hashCode());
        final Object $extInfo = this.getExtInfo();
        result = result * PRIME + ($extInfo == null ? 43 : $extInfo.hashCode());
        final Object $timeToSend = this.getTimeToSend();
        result = result * PRIME + ($timeToSend == null ? 43 : $timeToSend.hashCode());
        final Object $childMessages = this.getChildMessages();
        result = result * PRIME + ($childMessages == null ? 43 : $childMessages.hashCode());
        final Object $filesize = this.getFilesize();
        result = result * PRIME + ($filesize == null ? 43 : $filesize.hashCode());
        final Object $replyMessage = this.getReplyMessage();
        result = result * PRIME + ($replyMessage == null ? 43 : $replyMessage.hashCode());
        final Object $parentMsgID = this.getParentMsgID();
        result = result * PRIME + ($parentMsgID == null ? 43 : $parentMsgID.hashCode());
        final Object $customizeBits = this.getCustomizeBits();
        result = result * PRIME + ($customizeBits == null ? 43 : $customizeBits.hashCode());
        return result;
    }

    /**
     * Prints every field, msgContent included, so any text or file name the message holds appears
     * in logs that print the request. Base-class fields are left out.
     */
    public String toString() {
        return "SendMessageRequest(chID=" + this.getChID() + ", chType=" + this.getChType() + ", msgContent=" + this.getMsgContent() + ", msgType=" + this.getMsgType() + ", encrypted=" + this.getEncrypted() + ", msgTagUser=" + this.getMsgTagUser() + ", msgCategory=" + this.getMsgCategory() + ", filename=" + this.getFilename() + ", extInfo=" + this.getExtInfo() + ", timeToSend=" + this.getTimeToSend() + ", childMessages=" + this.getChildMessages() + ", filesize=" + this.getFilesize() + ", replyMessage=" + this.getReplyMessage() + ", parentMsgID=" + this.getParentMsgID() + ", customizeBits=" + this.getCustomizeBits() + ")";
    }

    /**
     * Needed by FromJsonString. Jackson creates the object here and then sets the fields one by
     * one, and every field starts out null.
     */
    public SendMessageRequest() {
    }

    /**
     * Sets only the fields of this class. Base-class state comes from the superclass's no-argument
     * constructor, which Java calls implicitly, not from any argument. The list is stored by
     * reference.
     */
    public SendMessageRequest(final String chID, final LTChannelType chType, final String msgContent, final LTMessageType msgType, final Boolean encrypted, final String msgTagUser, final String msgCategory, final String filename, final String extInfo, final Long timeToSend, final List<Map<String, Object>> childMessages, final Long filesize, final LTReplyMessage replyMessage, final String parentMsgID, final Long customizeBits) {
        this.chID = chID;
        this.chType = chType;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.encrypted = encrypted;
        this.msgTagUser = msgTagUser;
        this.msgCategory = msgCategory;
        this.filename = filename;
        this.extInfo = extInfo;
        this.timeToSend = timeToSend;
        this.childMessages = childMessages;
        this.filesize = filesize;
        this.replyMessage = replyMessage;
        this.parentMsgID = parentMsgID;
        this.customizeBits = customizeBits;
    }


    /**
     * A builder typed on itself. C is the type being built and B is the concrete builder, so a
     * chained setter keeps returning the subclass builder. The fields are private, but the request
     * constructor can read them because both types sit in the same top-level class.
     */
    public static abstract class SendMessageRequestBuilder<C extends SendMessageRequest, B extends SendMessageRequestBuilder<C, B>> extends MessageRequestAbstract.MessageRequestAbstractBuilder<C, B> {
        private String chID;
        private LTChannelType chType;
        private String msgContent;
        private LTMessageType msgType;
        private Boolean encrypted;
        private String msgTagUser;
        private String msgCategory;
        private String filename;
        private String extInfo;
        private Long timeToSend;
        private List<Map<String, Object>> childMessages;
        private Long filesize;
        private LTReplyMessage replyMessage;
        private String parentMsgID;
        private Long customizeBits;

        /**
         * Each setter returns through self, so chained calls keep the builder's concrete type
         * without any casts.
         */
        protected abstract B self();

        /**
         * Subclasses decide which request type comes out. The shown implementation returns a new
         * SendMessageRequest each time.
         */
        public abstract C build();

        /**
         * Each setter only stores its value and returns the builder, and no value is checked.
         * Calling the same setter again replaces the earlier value.
         */
        public B chID(String chID) {
            this.chID = chID;
            return self();
        }

        public B chType(LTChannelType chType) {
            this.chType = chType;
            return self();
        }

        public B msgContent(String msgContent) {
            this.msgContent = msgContent;
            return self();
        }

        public B msgType(LTMessageType msgType) {
            this.msgType = msgType;
            return self();
        }

        public B encrypted(Boolean encrypted) {
            this.encrypted = encrypted;
            return self();
        }

        public B msgTagUser(String msgTagUser) {
            this.msgTagUser = msgTagUser;
            return self();
        }

        public B msgCategory(String msgCategory) {
            this.msgCategory = msgCategory;
            return self();
        }

        public B filename(String filename) {
            this.filename = filename;
            return self();
        }

        public B extInfo(String extInfo) {
            this.extInfo = extInfo;
            return self();
        }

        public B timeToSend(Long timeToSend) {
            this.timeToSend = timeToSend;
            return self();
        }

        /**
         * The given list is kept by reference. Every request built afterwards shares it, so
         * changing the list after build also changes those requests.
         */
        public B childMessages(List<Map<String, Object>> childMessages) {
            this.childMessages = childMessages;
            return self();
        }

        public B filesize(Long filesize) {
            this.filesize = filesize;
            return self();
        }

        public B replyMessage(LTReplyMessage replyMessage) {
            this.replyMessage = replyMessage;
            return self();
        }

        public B parentMsgID(String parentMsgID) {
            this.parentMsgID = parentMsgID;
            return self();
        }

        public B customizeBits(Long customizeBits) {
            this.customizeBits = customizeBits;
            return self();
        }

        /**
         * Unlike the request's toString, this one includes the parent builder's text, so it shows
         * the base-class values collected so far.
         */
        public String toString() {
            return "SendMessageRequest.SendMessageRequestBuilder(super=" + super.toString() + ", chID=" + this.chID + ", chType=" + this.chType + ", msgContent=" + this.msgContent + ", msgType=" + this.msgType + ", encrypted=" + this.encrypted + ", msgTagUser=" + this.msgTagUser + ", msgCategory=" + this.msgCategory + ", filename=" + this.filename + ", extInfo=" + this.extInfo + ", timeToSend=" + this.timeToSend + ", childMessages=" + this.childMessages + ", filesize=" + this.filesize + ", replyMessage=" + this.replyMessage + ", parentMsgID=" + this.parentMsgID + ", customizeBits=" + this.customizeBits + ")";
        }
    }

    /**
     * The only concrete builder. Its types tie C and B to SendMessageRequest and to itself, which
     * is why builder() can return it.
     */
    private static final class SendMessageRequestBuilderImpl extends SendMessageRequestBuilder<SendMessageRequest, SendMessageRequestBuilderImpl> {
        /**
         * Returning this closes the self-typed chain started in SendMessageRequestBuilder.
         */
        protected SendMessageRequestBuilderImpl self() {
            return this;
        }

        /**
         * Every call makes a new request from the builder's current values, so one builder can
         * produce several requests that share any list reference it holds.
         */
        public SendMessageRequest build() {
            return new SendMessageRequest(this);
        }
    }
}
