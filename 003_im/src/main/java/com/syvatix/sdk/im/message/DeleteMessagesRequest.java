/*
 * Carries the list of message IDs to delete and serializes itself to JSON through the shared
 * DataObjectMapper. The builder collects msgIDs, and build() calls the protected constructor,
 * which fills inherited fields through super(b) before rejecting a null list. The list is stored
 * as passed, not copied, so later changes by the caller show up in the request; an empty list
 * passes every null check.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.utils.DataObjectMapper;

import java.util.List;

import lombok.NonNull;

class DeleteMessagesRequest extends MessageRequestAbstract {
    @NonNull
    private List<String> msgIDs;

    @Override
    public String toJsonString() {
        try {
            // Any serialization failure is printed and replaced by "{}", so callers never see the
            // exception.
            return DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return "{}";
    }

    protected DeleteMessagesRequest(DeleteMessagesRequestBuilder<?, ?> b) {
        super(b);
        this.msgIDs = b.msgIDs;
        // A builder whose msgIDs(...) was never set fails here, at build time, with a
        // NullPointerException.
        if (this.msgIDs == null) throw new NullPointerException("msgIDs is marked @NonNull but is null");
    }

    public static DeleteMessagesRequestBuilder<?, ?> builder() {
        return new DeleteMessagesRequestBuilderImpl();
    }

    public @NonNull
    List<String> getMsgIDs() {
        return this.msgIDs;
    }

    public void setMsgIDs(@NonNull List<String> msgIDs) {
        if (msgIDs == null) throw new NullPointerException("msgIDs is marked @NonNull but is null");
        this.msgIDs = msgIDs;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteMessagesRequest)) return false;
        final DeleteMessagesRequest other = (DeleteMessagesRequest) o;
        if (!other.canEqual(this)) return false;
        final Object this$msgIDs = this.getMsgIDs();
        final Object other$msgIDs = other.getMsgIDs();
        // Compares the lists with List.equals, so order matters: ["a","b"] and ["b","a"] are not
        // equal.
        if (this$msgIDs == null ? other$msgIDs != null : !this$msgIDs.equals(other$msgIDs)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DeleteMessagesRequest;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $msgIDs = this.getMsgIDs();
        // Example: an empty list has hash 1, so the result is 1*59 + 1 = 60.
        result = result * PRIME + ($msgIDs == null ? 43 : $msgIDs.hashCode());
        return result;
    }

    public String toString() {
        return "DeleteMessagesRequest(msgIDs=" + this.getMsgIDs() + ")";
    }

    /**
     * Leaves msgIDs null; setMsgIDs must be called before the getter can return a list.
     */
    public DeleteMessagesRequest() {
    }

    public DeleteMessagesRequest(@NonNull List<String> msgIDs) {
        if (msgIDs == null) throw new NullPointerException("msgIDs is marked @NonNull but is null");
        this.msgIDs = msgIDs;
    }

    private static final class DeleteMessagesRequestBuilderImpl extends DeleteMessagesRequestBuilder<DeleteMessagesRequest, DeleteMessagesRequestBuilderImpl> {
        protected DeleteMessagesRequestBuilderImpl self() {
            return this;
        }

        public DeleteMessagesRequest build() {
            return new DeleteMessagesRequest(this);
        }
    }

    public static abstract class DeleteMessagesRequestBuilder<C extends DeleteMessagesRequest, B extends DeleteMessagesRequestBuilder<C, B>> extends MessageRequestAbstractBuilder<C, B> {
        private List<String> msgIDs;

        protected abstract B self();

        public abstract C build();

        /**
         * Returns self() so this call can be chained with the parent builder's setters before
         * build().
         */
        public B msgIDs(@NonNull List<String> msgIDs) {
            if (msgIDs == null) throw new NullPointerException("msgIDs is marked @NonNull but is null");
            this.msgIDs = msgIDs;
            return self();
        }

        public String toString() {
            return "DeleteMessagesRequest.DeleteMessagesRequestBuilder(super=" + super.toString() + ", msgIDs=" + this.msgIDs + ")";
        }
    }
}
