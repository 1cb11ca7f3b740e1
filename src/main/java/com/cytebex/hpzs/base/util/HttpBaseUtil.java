/*
 * Sends each POST request or upload on its own new thread, then hands the whole response body or
 * an error text back to the main thread through NetCallBackListener. postRequest,
 * postRequestWithoutDialog and upLoadFile build the body, and send runs on the worker thread and
 * ends in deliverSuccess or deliverFail. The shared state is the loading dialog of
 * LlwyLoadingDialogUtil: a request that opened it closes it just before its callback runs.
 * resolveUrl can point every request at another server through a system property.
 */
package com.cytebex.hpzs.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求：表单 POST 和文件上传。请求在后台线程执行，结果（响应正文）回到主线程。
 * 设置系统属性 hpzs.server（如 http://127.0.0.1:8080）后，所有请求发往该服务器（路径和参数不变）。
 */
public class HttpBaseUtil {

    /**
     * Read again on each request, so setting it affects the next call.
     */
    private static final String SERVER_PROPERTY = "hpzs.server";
    /**
     * In milliseconds: 15 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * 请求结果回调，在主线程调用
     */
    public interface NetCallBackListener {
        // result 为响应正文（JSON 字符串）
        void responseSuccess(Object result);

        /**
         * msg is built here from an HTTP status, an exception message or a file-read failure.
         */
        void responseFaild(String msg);
    }

    /**
     * 表单 POST，showDialog 为 true 时请求期间显示加载框
     */
    public static void postRequest(Context context, String url, Map<String, ?> params, boolean showDialog,
                                   NetCallBackListener listener) {
        // True only if the dialog was really shown. A request started from a non-Activity or
        // finishing context then never closes a dialog it did not open.
        final boolean dialog = showDialog && showLoading(context);
        // The body is encoded on the caller's thread, before the request thread starts.
        final byte[] body = formBody(params);
        execute(url, "application/x-www-form-urlencoded; charset=UTF-8", body, dialog, listener);
    }

    /**
     * 表单 POST，不显示加载框
     */
    public static void postRequestWithoutDialog(String url, Map<String, ?> params, NetCallBackListener listener) {
        final byte[] body = formBody(params);
        execute(url, "application/x-www-form-urlencoded; charset=UTF-8", body, false, listener);
    }

    /**
     * multipart/form-data 上传：params 为文本字段，files 的键为文件字段名
     */
    public static void upLoadFile(Context context, final String url, final Map<String, String> params,
                                  final Map<String, File> files, final NetCallBackListener listener) {
        // Uploads always try to show the dialog; there is no flag for them.
        final boolean dialog = showLoading(context);
        // Random, so it is unlikely to occur inside a file's bytes.
        final String boundary = "----hpzs" + UUID.randomUUID().toString().replace("-", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    // Files are read on the worker thread. A missing or unreadable file ends in
                    // responseFaild, and no request is sent.
                    body = multipartBody(boundary, params, files);
                } catch (Exception e) {
                    deliverFail(dialog, listener, "文件读取失败");
                    return;
                }
                send(url, "multipart/form-data; boundary=" + boundary, body, dialog, listener);
            }
        }).start();
    }

    private static boolean showLoading(Context context) {
        // A dialog needs a live Activity window, so any other context skips it.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        LlwyLoadingDialogUtil.show(context, true);
        return true;
    }

    private static void execute(final String url, final String contentType, final byte[] body,
                                final boolean dialog, final NetCallBackListener listener) {
        // One new thread per request, with no queue or limit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, contentType, body, dialog, listener);
            }
        }).start();
    }

    /**
     * 在当前（后台）线程发送请求，并把结果交给主线程
     */
    private static void send(String url, String contentType, byte[] body, boolean dialog,
                             NetCallBackListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            // The length is known up front, so the body is sent with a Content-Length instead of
            // in chunks.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            // Only 200 counts as success. Any other status, such as 201 or 500, goes to
            // responseFaild with the number.
            if (status != HttpURLConnection.HTTP_OK) {
                deliverFail(dialog, listener, "服务器错误（" + status + "）");
                return;
            }
            InputStream in = conn.getInputStream();
            String text;
            try {
                // The body is decoded as UTF-8 whatever charset the server names.
                text = new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            deliverSuccess(dialog, listener, text);
        } catch (Exception e) {
            // Covers bad URLs, timeouts and I/O errors. An exception with no message gives the
            // text null after the colon.
            deliverFail(dialog, listener, "网络连接失败：" + e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        }
    }

    private static void deliverSuccess(final boolean dialog, final NetCallBackListener listener, final String text) {
        // Posting to the main looper lets the listener touch views. The dialog is closed first, so
        // it is gone when the callback runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog) {
                    LlwyLoadingDialogUtil.close();
                }
                listener.responseSuccess(text);
            }
        });
    }

    private static void deliverFail(final boolean dialog, final NetCallBackListener listener, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog) {
                    LlwyLoadingDialogUtil.close();
                }
                listener.responseFaild(msg);
            }
        });
    }

    /**
     * 设置了 hpzs.server 时，用它替换地址的协议、主机和端口
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String file;
        try {
            file = new URL(url).getFile();
        } catch (MalformedURLException e) {
            // An unparsable URL is returned unchanged, and send then fails on it with
            // responseFaild.
            return url;
        }
        if (!file.startsWith("/")) {
            // An address with no path gives an empty file, which becomes /.
            file = "/" + file;
        }
        return server + file;
    }

    private static byte[] formBody(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                // Pairs follow the map's iteration order. For example, {a: "x y", b: null} gives
                // a=x+y&b=. A null or empty map gives an empty body.
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    Object value = entry.getValue();
                    sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            } catch (IOException e) {
                // UTF-8 总是可用
                throw new IllegalStateException(e);
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each text field, then each file, is a part opened by --boundary, and the final --boundary--
     * line ends the body. The whole body, files included, is held in memory.
     */
    private static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, File> files)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                write(out, value + "\r\n");
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Guessed from the file name's extension. Unknown names fall back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\n");
                write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    out.write(readAll(in));
                } finally {
                    in.close();
                }
                // This CRLF ends the part before the next boundary line and is not part of the
                // file data.
                write(out, "\r\n");
            }
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream. Each chunk of up to 8 KB is copied as it
        // is read.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
