/*
 * Holds the SDK's start-up settings: context, license key, URL, user ID and uuid. These are set
 * only through a fluent builder. The public builder() returns a private concrete builder. Each of
 * its setters stores one value and returns self(), so calls can be chained, and build() copies
 * every stored value into a new options object. The fields are package-private, so code in this
 * package reads them directly.
 */
package com.syvatix.sdk;

import android.content.Context;

public class LTSDKOptions {
    Context context;
    String licenseKey;
    String url;
    String userID;
    String uuid;

    /**
     * Copies the builder's five values as they are; a value that was never set stays null, since
     * nothing here checks it or supplies a default.
     */
    protected LTSDKOptions(LTSDKOptionsBuilder<?, ?> builder) {
        this.context = builder.context;
        this.licenseKey = builder.licenseKey;
        this.url = builder.url;
        this.userID = builder.userID;
        this.uuid = builder.uuid;
    }

    public static LTSDKOptionsBuilder<?, ?> builder() {
        return new LTSDKOptionsBuilderImpl();
    }

    private static final class LTSDKOptionsBuilderImpl extends LTSDKOptionsBuilder<LTSDKOptions, LTSDKOptionsBuilderImpl> {
        private LTSDKOptionsBuilderImpl() {
        }

        protected LTSDKOptionsBuilderImpl self() {
            return this;
        }

        public LTSDKOptions build() {
            return new LTSDKOptions(this);
        }

    }

    /**
     * The self-typed generics let a subclass builder's setters return its own builder type B, so
     * chained calls keep that type until build() returns C.
     */
    public static abstract class LTSDKOptionsBuilder<C extends LTSDKOptions, B extends LTSDKOptionsBuilder<C, B>> {
        private Context context;
        private String licenseKey;
        private String url;
        private String userID;
        private String uuid;

        protected abstract B self();

        public abstract C build();

        public B context(Context context) {
            this.context = context;
            return self();
        }

        public B licenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
            return self();
        }

        public B url(String url) {
            this.url = url;
            return self();
        }

        public B userID(String userID) {
            this.userID = userID;
            return self();
        }

        public B uuid(String uuid) {
            this.uuid = uuid;
            return self();
        }

        public String toString() {
            return "LTSDKOptions.LTSDKOptionsBuilder(context=" + this.context + ", licenseKey=" + this.licenseKey + ", url=" + this.url + ", userID=" + this.userID + ", uuid=" + this.uuid + ")";
        }
    }
}
