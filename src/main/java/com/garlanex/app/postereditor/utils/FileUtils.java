package com.garlanex.app.postereditor.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers of the poster editor. Texts are read and written as UTF-8; a text is written to a
 * ".tmp" file first and then renamed, so a crash never leaves half a file under the real name.
 */
public class FileUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TEMP_SUFFIX = ".tmp";

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True for the path of an existing file.
     */
    public static boolean isFilePath(String text) {
        return !TextUtils.isEmpty(text) && text.startsWith(File.separator) && new File(text).isFile();
    }

    /**
     * Copies the stream to the end and closes both.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        long count = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return count;
    }

    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out;
        try {
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            closeQuietly(in);
            throw e;
        }
        copy(in, out);
    }

    /**
     * Reads the stream to the end as UTF-8 text and closes it.
     */
    public static String readAsString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), UTF_8);
    }

    public static String readText(File file) throws IOException {
        return readAsString(new FileInputStream(file));
    }

    public static void writeText(String text, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(text == null ? new byte[0] : text.getBytes(UTF_8));
            out.getFD().sync();
        } finally {
            closeQuietly(out);
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new IOException("can't write " + file);
            }
        }
    }

    public static String readFile(File file) throws IOException {
        return readText(file);
    }

    public static void writeFile(String text, File file) throws IOException {
        writeText(text, file);
    }

    public static String readString(File file) throws IOException {
        return readText(file);
    }

    public static void writeString(String text, File file) throws IOException {
        writeText(text, file);
    }

    /**
     * Removes what an interrupted write left in the folder (".tmp" files); the data, the draft and
     * the images stay.
     */
    public static void clean(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(TEMP_SUFFIX)) {
                file.delete();
            }
        }
    }
}
