/*
 * Holds process-wide static settings for the poster editor: fixed design constants, sizes derived
 * from the screen, the poster folder and the stored editor version. Call setScreenSize before
 * reading the derived sizes, since until then fontSize, largeSize, marginSize, mediumSize and
 * pageWidth are 0 and scale is 1.
 */
package com.garlanex.app.postereditor;

import android.graphics.Bitmap;

import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.PreferenceHelper;

import java.io.File;

public class PosterConfig {
    public static boolean isEnabled() {
        return true;
    }

    public static boolean legacyMode = false;

    //设计稿宽度
    public static final int DESIGN_WIDTH = 720;
    public static final float ASPECT_RATIO = 16f / 9f;

    public static int screenWidth;

    public static float screenHeight = DESIGN_WIDTH;

    //设计稿宽度转屏幕宽度缩放比
    public static float scale = 1f;

    public static final int DEFAULT_ICON_SIZE = 80;

    public static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;

    public static File posterDir;

    public static boolean useWebp = false;

    /**
     * Each derived size is a base value times width over height; e.g. (720, 1280f) gives scale
     * 0.5625, pageWidth (int)(720 * 16 / 9) = 1280, fontSize 6.75 and lineWidth 1.125.
     */
    public static void setScreenSize(int width, float height) {
        screenWidth = width;
        screenHeight = height;
        scale = screenWidth / screenHeight;
        pageWidth = (int) (screenWidth * ASPECT_RATIO);
        fontSize = 12 * scale;
        largeSize = 500 * scale;
        marginSize = 12 * scale;
        mediumSize = 30 * scale;
        lineWidth = 2 * scale;
    }

    public static float fontSize;

    public static float largeSize;

    public static float marginSize;

    public static float mediumSize;

    public static float pageWidth;

    public static float lineWidth = 2;

    /**
     * -1 means the stored version has not been read yet in this process.
     */
    private static int cachedVersion = -1;

    /**
     * 上次记录的编辑器版本是否低于当前版本
     */
    public static boolean needsMigration() {
        // The first call overwrites the stored value with EDITOR_VERSION, so the answer stays true
        // for the whole process that read an older value and is false in later processes.
        if (cachedVersion == -1) {
            cachedVersion = PreferenceHelper.getInt(AppContext.getContext(), PosterRepository.KEY_EDITOR_VERSION, 0);
            PreferenceHelper.putInt(AppContext.getContext(), PosterRepository.KEY_EDITOR_VERSION, EDITOR_VERSION);
        }
        return cachedVersion < EDITOR_VERSION;
    }

    public static final int EDITOR_VERSION = 5;

    public static Bitmap.CompressFormat getImageFormat() {
        return useWebp ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
    }

}
