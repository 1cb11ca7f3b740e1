/*
 * Turns a Uri into a local file path. getPath returns the path of a file Uri directly. For a
 * content Uri it first asks the provider for the DATA column through queryData and uses that path
 * only if the file exists. Otherwise copyToCache streams the content into a new cache file. Any
 * other scheme, a null Uri or a failed copy gives null.
 */
package com.cytebex.hpzs.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 转文件路径
 */
public class UriUtil {

    /**
     * file:// 返回其路径；content:// 先查 MediaStore 的 DATA 列，查不到时把内容复制到缓存文件并返回该文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated like a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryData(context, uri);
        // The stored path is checked because it can be null or name a file that no longer exists.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the DATA value of the first row. It returns null when the provider gives no cursor,
     * no rows or no such column, or when the query throws.
     */
    private static String queryData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // 有的内容提供者没有 DATA 列
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The name joins the current milliseconds with the absolute hash of the Uri, which makes
        // clashes between copies unlikely. The extension is always .jpg, whatever the content is.
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + "_"
                + Math.abs(uri.toString().hashCode()) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, and that is reported to the caller as null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Both streams are closed here. A failure while closing is swallowed and does not
            // change the returned value.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
