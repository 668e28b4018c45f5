/*
 * Static logging front end: each level method logs to logcat through android.util.Log, then passes
 * the same line to write, which appends it with a timestamp and any stack trace to app.log in the
 * directory given to init. Until init is called with writeFile true and a non-null directory, only
 * logcat receives messages.
 */
package com.garlanex.app.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到 logcat，init 时要求写文件则同时追加到日志目录下的 app.log
 */
public class Logger {

    private static final String DEFAULT_TAG = "Maka";

    /**
     * Set only by init and read by write; before init they are null and false, so nothing goes to
     * the file.
     */
    private static String sLogDir;
    private static boolean sWriteFile;

    public static void init(String logDir, boolean writeFile) {
        sLogDir = logDir;
        sWriteFile = writeFile;
        if (writeFile && logDir != null) {
            // The mkdirs result is ignored; if the folder is missing, opening the file fails and
            // write logs a warning to logcat instead.
            new File(logDir).mkdirs();
        }
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into "null" for logcat; the file line gets the same
        // text through string concatenation.
        Log.v(tag, String.valueOf(msg));
        write("V", tag, msg, null);
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
        write("D", tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg, null);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
        write("W", tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        write("E", tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /**
     * Synchronized so lines from different threads do not interleave in the file; the file is
     * opened in append mode and closed on every call.
     */
    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        if (!sWriteFile || sLogDir == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(sLogDir, "app.log"), true));
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.println(time + " " + level + "/" + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(writer);
            }
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "write log failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
