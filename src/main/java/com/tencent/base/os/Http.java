/*
 * Makes blocking HTTP calls. download streams a GET into a file, and doRequest sends an optional,
 * optionally gzipped body and buffers the whole answer in memory. Both return a Result instead of
 * throwing: an HTTP status with no error, or -1 with the caught exception. HttpProxy turns an
 * explicit or system-property proxy into a java.net.Proxy for doRequest, falling back to a direct
 * connection when no host is known.
 */
package com.tencent.base.os;

import android.util.Log;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;
import com.tencent.base.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * Blocking HTTP over HttpURLConnection; call it off the main thread.
 */
public final class Http {

    private static final String TAG = "Http";
    /**
     * Milliseconds, used as both the connect and the read timeout of download.
     */
    private static final int DOWNLOAD_TIMEOUT = 30000;

    private Http() {
    }

    /** How a request reaches the server: not tried yet, directly, or through the proxy. */
    public enum HttpProxyMode {
        NeverTry, Direct, ViaProxy
    }

    /** An HTTP proxy. */
    public static class HttpProxy {

        /**
         * The system's proxy, read from the "http.proxyHost" and "http.proxyPort" properties on
         * every call (port 80 when not given). Its host is null when none is set.
         */
        public static final HttpProxy Default = new HttpProxy(null, 0);

        private final String host;
        private final int port;

        /**
         * The constructor is private, so Default is the only instance.
         */
        private HttpProxy(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host != null ? host : System.getProperty("http.proxyHost");
        }

        public int getPort() {
            // Convert.strToInt gets 80 as its fallback, so a missing "http.proxyPort" gives port
            // 80.
            return host != null ? port : Convert.strToInt(System.getProperty("http.proxyPort"), 80);
        }

        Proxy toProxy() {
            String h = getHost();
            // With no system proxy host (null or ""), the request goes direct rather than to a
            // proxy with no host.
            if (h == null || h.length() == 0) {
                return Proxy.NO_PROXY;
            }
            // The address is left unresolved, so the proxy's name is looked up when the connection
            // is made.
            return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(h, getPort()));
        }
    }

    /** The outcome of a request: the HTTP status (-1 when none came back), the body, the error. */
    public static class Result {
        public final int code;
        public final byte[] body;
        public final Exception error;

        Result(int code, byte[] body, Exception error) {
            this.code = code;
            this.body = body;
            this.error = error;
        }
    }

    /** True for a result with a 2xx status. */
    public static boolean isSuccess(Result result) {
        // For example, 204 passes, while 304 or the -1 of a failed request does not.
        return result != null && result.code >= 200 && result.code < 300;
    }

    /**
     * GETs url into dest (its directory is created). On anything but a 2xx answer dest is
     * deleted.
     */
    public static Result download(String url, File dest) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        // Kept outside the try so the finally block can decide whether the file must be removed.
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
            conn.setReadTimeout(DOWNLOAD_TIMEOUT);
            code = conn.getResponseCode();
            // Integer division picks the status class: 200 and 206 give 2, 304 gives 3, and -1
            // gives 0.
            if (code / 100 == 2) {
                File dir = dest.getParentFile();
                if (dir != null && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(dest);
                FileUtils.copy(conn.getInputStream(), out);
            }
            return new Result(code, null, null);
        } catch (Exception e) {
            // IOException, or a RuntimeException for a url that is not http(s)
            Log.w(TAG, "download " + url + " failed: " + e);
            // Reset so that an error after a 2xx status, such as a broken copy, still makes the
            // finally block delete the partly written file.
            code = -1;
            return new Result(-1, null, e);
        } finally {
            DataUtils.closeDataObject(out);
            if (conn != null) {
                conn.disconnect();
            }
            // This runs on every path, so dest survives only a complete copy after a 2xx answer.
            if (code / 100 != 2) {
                dest.delete();
            }
        }
    }

    /**
     * Sends one request and reads the whole answer.
     *
     * @param method "GET", "POST", ...
     * @param body sent when not null
     * @param gzip true to send the body gzip-compressed (Content-Encoding: gzip)
     * @param proxy null to connect directly
     * @param bulletin a label for the log lines, may be null
     */
    public static Result doRequest(String url, String method, byte[] body, boolean gzip, HttpProxy proxy,
            int connectTimeout, int readTimeout, String bulletin) {
        String label = bulletin != null ? bulletin : method + " " + url;
        HttpURLConnection conn = null;
        try {
            // A null proxy and a Default proxy with no system host both connect directly.
            conn = (HttpURLConnection) new URL(url).openConnection(proxy == null ? Proxy.NO_PROXY : proxy.toProxy());
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            if (body != null) {
                if (gzip) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gz = new GZIPOutputStream(zipped);
                    gz.write(body);
                    gz.close();
                    // The body is replaced by its compressed bytes before its length is taken, so
                    // the fixed length below matches what is written.
                    body = zipped.toByteArray();
                    conn.setRequestProperty("Content-Encoding", "gzip");
                }
                conn.setDoOutput(true);
                // Streams the body with an exact Content-Length instead of buffering it; writing
                // more or fewer bytes than body.length fails.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // For 4xx and 5xx statuses getInputStream throws, so the error stream is read instead;
            // it can be null, and then the body stays empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                FileUtils.copy(in, answer);
            }
            // A request that got an answer always has a non-null body, empty when the server sent
            // nothing.
            return new Result(code, answer.toByteArray(), null);
        } catch (Exception e) {
            Log.w(TAG, label + " failed: " + e);
            return new Result(-1, null, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
