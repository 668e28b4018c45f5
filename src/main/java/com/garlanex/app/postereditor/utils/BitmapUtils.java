/*
 * Four independent bitmap helpers: a blur that shrinks the image and then runs the RenderScript
 * blur intrinsic on it, decoding of a resource, compressing a bitmap to a file path, and copying
 * an image file into the public pictures folder, after which the media scanner is asked to index
 * the copy.
 */
package com.garlanex.app.postereditor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: blur, load, save, and copies into the phone's gallery.
 */
public class BitmapUtils {

    /**
     * A blurred copy of the bitmap, made at scale times its size (blur radius 0 < radius <= 25).
     */
    public static Bitmap renderScriptBlur(Context context, Bitmap source, float radius, float scale) {
        // Each side is scaled and rounded but kept at least 1 px, e.g. 1080x1920 at scale 0.25
        // gives 270x480, and the returned bitmap has this reduced size.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap input = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The context is destroyed in the finally block, so it is released even when the blur
        // throws.
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, input);
            Allocation out = Allocation.createFromBitmap(rs, output);
            // U8_4 means four 8-bit channels per pixel, which matches the ARGB_8888 output
            // allocation.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(radius);
            blur.setInput(in);
            blur.forEach(out);
            // The blur writes only into the allocation, so without this copy the output bitmap
            // would stay blank.
            out.copyTo(output);
        } finally {
            rs.destroy();
        }
        // createScaledBitmap can hand back the source itself when the size does not change, and
        // recycling it then would destroy the caller's bitmap.
        if (input != source) {
            input.recycle();
        }
        return output;
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * @return true when the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress's own result is returned; an IOException from opening or flushing gives
            // false, and the finally block closes the stream on every path.
            boolean saved = bitmap.compress(format, quality, out);
            out.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * Copies the image file into the folder of that name in the phone's pictures and tells the
     * gallery about it. Returns the copy.
     */
    public static File saveFileToGallery(Context context, File file, String folderName) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        String name = file.getName();
        // A name with no dot gets a JPEG extension, e.g. "poster" becomes "poster.jpg", while
        // "a.png" is kept as it is.
        if (name.indexOf('.') < 0) {
            name += ".jpg";
        }
        File target = new File(dir, name);
        FileUtils.copyFile(file, target);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return target;
    }
}
