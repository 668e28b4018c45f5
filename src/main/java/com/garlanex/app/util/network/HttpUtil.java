/*
 * Opens HttpURLConnections that follow redirects, and wraps a GET as either a raw body stream or
 * UTF-8 text. openStream rejects error statuses before handing out the stream, and get reads that
 * stream fully and then closes it. isWifiConnected checks only the active network.
 */
package com.garlanex.app.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的同步 HTTP 请求，只能在后台线程调用
 */
public class HttpUtil {

    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // HttpURLConnection follows redirects only within the same protocol. An http to https hop
        // comes back as a 3xx status, which openStream turns into an IOException.
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    public static HttpURLConnection openConnection(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = openConnection(new URL(url));
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        return connection;
    }

    /**
     * The body of a GET; a status of 300 or above throws IOException.
     */
    public static InputStream openStream(String url, int timeoutSeconds) throws IOException {
        // Seconds become milliseconds for both the connect and read timeouts, so 15 gives 15000. A
        // value of 0 means no timeout at all.
        HttpURLConnection connection = openConnection(url, timeoutSeconds * 1000);
        // getResponseCode sends the request and blocks until the status line arrives.
        int code = connection.getResponseCode();
        if (code >= HttpURLConnection.HTTP_MULT_CHOICE) {
            connection.disconnect();
            throw new IOException(code + " " + connection.getResponseMessage() + ": " + url);
        }
        // The caller owns the returned stream and must close it. get does this in its finally
        // block.
        return connection.getInputStream();
    }

    /**
     * The body of a GET as UTF-8 text.
     */
    public static String get(String url, int timeoutSeconds) throws IOException {
        InputStream in = openStream(url, timeoutSeconds);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected Wi-Fi network counts. Mobile data, a connecting network or no network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
