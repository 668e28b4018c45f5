// Stand-in for GrowingIO analytics: keeps the channel; nothing is collected or sent.
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    private String mChannel;

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setChannel(String channel) {
        mChannel = channel;
        return this;
    }
}
