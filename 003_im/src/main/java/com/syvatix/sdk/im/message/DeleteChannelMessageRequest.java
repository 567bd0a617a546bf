/*
 * Holds the channel ID for a delete-channel-message request and turns it into JSON through the
 * shared DataObjectMapper. Instances come from the builder, whose build() runs the protected
 * constructor: it fills the inherited fields through super(b), then copies chID and rejects null.
 * The public constructors and the setter also reject null, but the no-argument constructor leaves
 * chID null until setChID is called.
 */
package com.syvatix.sdk.im.message;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syvatix.sdk.utils.DataObjectMapper;

import lombok.NonNull;

class DeleteChannelMessageRequest extends MessageRequestAbstract {
    @NonNull
    private String chID;

    @Override
    public String toJsonString() {
        try {
            // Serializes this whole object; if writing fails, the stack trace is printed and the
            // empty object "{}" is returned instead of throwing.
            return DataObjectMapper.getInstance().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return "{}";
    }

    protected DeleteChannelMessageRequest(DeleteChannelMessageRequestBuilder<?, ?> b) {
        super(b);
        this.chID = b.chID;
        // The check runs at build time, so a builder on which chID(...) was never called throws
        // here.
        if (this.chID == null) throw new NullPointerException("chID is marked @NonNull but is null");
    }

    public static DeleteChannelMessageRequestBuilder<?, ?> builder() {
        return new DeleteChannelMessageRequestBuilderImpl();
    }

    public @NonNull
    String getChID() {
        return this.chID;
    }

    public void setChID(@NonNull String chID) {
        if (chID == null) throw new NullPointerException("chID is marked @NonNull but is null");
        this.chID = chID;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteChannelMessageRequest)) return false;
        final DeleteChannelMessageRequest other = (DeleteChannelMessageRequest) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain instance,
        // keeping equals symmetric; only chID is compared.
        if (!other.canEqual(this)) return false;
        final Object this$chID = this.getChID();
        final Object other$chID = other.getChID();
        if (this$chID == null ? other$chID != null : !this$chID.equals(other$chID)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DeleteChannelMessageRequest;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $chID = this.getChID();
        // Example: chID "a" gives 1*59 + 97 = 156; a null chID, possible after the no-argument
        // constructor, gives 102.
        result = result * PRIME + ($chID == null ? 43 : $chID.hashCode());
        return result;
    }

    public String toString() {
        return "DeleteChannelMessageRequest(chID=" + this.getChID() + ")";
    }

    public DeleteChannelMessageRequest() {
    }

    public DeleteChannelMessageRequest(@NonNull String chID) {
        if (chID == null) throw new NullPointerException("chID is marked @NonNull but is null");
        this.chID = chID;
    }

    private static final class DeleteChannelMessageRequestBuilderImpl extends DeleteChannelMessageRequestBuilder<DeleteChannelMessageRequest, DeleteChannelMessageRequestBuilderImpl> {
        protected DeleteChannelMessageRequestBuilderImpl self() {
            return this;
        }

        public DeleteChannelMessageRequest build() {
            return new DeleteChannelMessageRequest(this);
        }
    }

    /**
     * The self-typed parameters let chained setters from the parent builder return the concrete
     * builder type B.
     */
    public static abstract class DeleteChannelMessageRequestBuilder<C extends DeleteChannelMessageRequest, B extends DeleteChannelMessageRequestBuilder<C, B>> extends MessageRequestAbstractBuilder<C, B> {
        private String chID;

        protected abstract B self();

        public abstract C build();

        public B chID(@NonNull String chID) {
            if (chID == null) throw new NullPointerException("chID is marked @NonNull but is null");
            this.chID = chID;
            return self();
        }

        public String toString() {
            return "DeleteChannelMessageRequest.DeleteChannelMessageRequestBuilder(super=" + super.toString() + ", chID=" + this.chID + ")";
        }
    }
}
