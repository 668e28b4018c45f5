package com.garlanex.app.util.io;

import com.garlanex.app.util.system.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files from the app's assets.
 */
public class AssetsReader {

    /**
     * Where the build writes the name of the channel the app was published on.
     */
    private static final String CHANNEL_FILE = "channels/channel";

    /**
     * The channel name, trimmed; null when the file is missing or empty.
     */
    public static String getChannel() {
        String channel = readAsset(CHANNEL_FILE);
        if (channel == null) {
            return null;
        }
        channel = channel.trim();
        return channel.length() == 0 ? null : channel;
    }

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readAsset(String fileName) {
        InputStream is = null;
        try {
            is = AppContext.getContext().getAssets().open(fileName);
            return IoUtil.readString(is);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.closeQuietly(is);
        }
    }
}
