package com.garlanex.app.postereditor.utils;

import android.graphics.Bitmap;
import android.graphics.NinePatch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds nine-patches from plain bitmaps at run time.
 */
public class NinePatchUtils {
    private static final int NO_COLOR = 0x00000001;

    /**
     * A nine-patch of the bitmap whose stretchable band runs from left to right horizontally and
     * from top to bottom vertically; the parts outside it keep their size.
     */
    public static NinePatch createNinePatch(Bitmap bitmap, int left, int top, int right, int bottom, String srcName) {
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 4 * 9).order(ByteOrder.nativeOrder());
        buffer.put((byte) 0x01); // deserialized
        buffer.put((byte) 2); // x divs
        buffer.put((byte) 2); // y divs
        buffer.put((byte) 9); // colours
        buffer.putInt(0); // x divs offset (unused)
        buffer.putInt(0); // y divs offset (unused)
        buffer.putInt(0); // padding left
        buffer.putInt(0); // padding right
        buffer.putInt(0); // padding top
        buffer.putInt(0); // padding bottom
        buffer.putInt(0); // colours offset (unused)
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(NO_COLOR);
        }
        return new NinePatch(bitmap, buffer.array(), srcName);
    }
}
