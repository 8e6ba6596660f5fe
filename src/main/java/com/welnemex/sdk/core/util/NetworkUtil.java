/*
 * Sends SDK requests over HttpURLConnection and downloads files, blocking the calling thread.
 * doRequest turns a BaseEntity.Request into its URL and its signed, URL-encoded parameters and
 * hands them to post. post writes them as a form body and reads the reply as UTF-8 text; any
 * exception along the way is logged and turned into "". downloadFile streams a URL into a
 * temporary file beside the destination, renames it into place once complete, and reports through
 * DownloadFileCallback. Both use the same 15-second connect and read timeouts.
 */
package com.welnemex.sdk.core.util;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.component.callback.DownloadFileCallback;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the request's signed parameters to its URL and returns the body, "" on any failure.
     */
    public static String doRequest(BaseEntity.Request request) {
        try {
            // The sign is computed over exactly the parameters that are sent, including whatever
            // the subclass adds in buildRequestParams.
            return post(request.getRequestUrl(), request.buildRequestParams().getSignAndURLEncodeStr());
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "doRequest " + request.getClass().getSimpleName() + " -> " + e);
            return "";
        }
    }

    static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 throws, so doRequest returns "" rather than the body of an
            // error reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            // Bytes are decoded only after the whole body is in, so a multi-byte character split
            // across two chunks stays intact.
            return buffer.toString("UTF-8");
        } finally {
            StreamUtils.closeStream(in);
            // Runs on success and on every thrown exception, releasing the stream and the
            // connection.
            conn.disconnect();
        }
    }

    /**
     * Downloads the URL into the file, creating its folder; runs on the calling thread.
     */
    public static void downloadFile(String url, File dest, DownloadFileCallback callback) {
        // Writing to dest + ".tmp" first means dest only appears once the whole body has arrived.
        // A failed download deletes the partial file.
        File tmp = new File(dest.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = dest.getParentFile();
            // A folder that still doesn't exist after mkdirs ends the download as an error.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] chunk = new byte[8192];
            long size = 0;
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                size += n;
            }
            // The stream is closed before the rename so all bytes are on disk. It is then set to
            // null so the finally block doesn't close it a second time.
            out.close();
            out = null;
            if (!tmp.renameTo(dest)) {
                throw new IOException("cannot write " + dest);
            }
            // size counts the bytes written, e.g. 8192 + 1808 = 10000 for a body read in two
            // chunks.
            callback.onSuccess(dest, size);
        } catch (Exception e) {
            tmp.delete();
            // Every failure is reported with the network error code, local file errors included.
            callback.onError(new ErrorInfo(SdkError.ERR_NETWORK.getState(), "download " + url + " failed: " + e.getMessage()));
        } finally {
            StreamUtils.closeStream(in);
            StreamUtils.closeStream(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
