/*
 * Holds the SDK's process-wide settings. A Builder collects product, channel and version name,
 * string extras and the application context. build() creates the config and stores it as the
 * shared instance that getInstance() returns. getInstance() throws IllegalStateException until
 * build() has run once, and each later build() replaces the instance.
 */
package com.melsavio.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    public static final boolean DEBUG = false;

    /**
     * Declared volatile so that an instance set by build() on one thread is seen by getInstance()
     * on another thread.
     */
    private volatile static SdkConfig instance;
    private final String productId;
    private final String channelId;
    private final String versionName;
    private final Context context;
    private final Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getProductId() {
        return productId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getVersionName() {
        return versionName;
    }

    public Context getContext() {
        return context;
    }

    private SdkConfig(Builder builder) {
        this.productId = builder.productId;
        this.channelId = builder.channelId;
        this.versionName = builder.versionName;
        this.context = builder.context;
        // The config keeps the builder's own map rather than a copy, so extras added to the same
        // builder after build() also appear through getExtras().
        this.extras = builder.extras;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VendorSdk is not initialized.");
        }
        return instance;
    }

    public static class Builder {
        private String productId;
        private String channelId;
        private String versionName;
        private Map<String, String> extras;
        private Context context;

        public Builder(Context context) {
            // Only the application context is kept, so an Activity passed in is not held by the
            // process-wide config.
            this.context = context.getApplicationContext();
            extras = new HashMap<>();
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder putExtra(String key, String value) {
            this.extras.put(key, value);
            return this;
        }

        /**
         * Keys already present are overwritten by the incoming map's values, and a null map makes
         * HashMap.putAll throw NullPointerException.
         */
        public Builder putAllExtras(Map<String, String> extras) {
            this.extras.putAll(extras);
            return this;
        }

        /**
         * Fields that were never set stay null, because nothing is checked here.
         */
        public SdkConfig build() {
            instance = new SdkConfig(this);
            return instance;
        }
    }
}
