/*
 * Shrinks a photo in two steps. A power-of-two subsample at decode time cuts its pixel size, then
 * JPEG re-encoding at falling quality cuts its byte size, and the result is written to a file.
 */
package com.cytebex.hpzs.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    // 压缩后图片的最长边
    private static final int MAX_SIDE = 1280;
    private static final int MIN_QUALITY = 10;

    /**
     * 压缩图片：缩小到最长边约 1280 像素，再降低 JPEG 质量直到不超过 maxSizeKb KB（或到最低质量），写入 destPath
     *
     * @return 压缩后的文件，图片无法读取或写入失败时为 null
     */
    public static File compressImage(String srcPath, String destPath, int maxSizeKb) {
        if (srcPath == null || destPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size. For an unreadable file outWidth stays -1, the loop below does
        // nothing and the full decode returns null.
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        int side = Math.max(options.outWidth, options.outHeight);
        // Doubles while the halved side is still at least 1280. A 4000 px side gives 2 (2000 px);
        // a 2000 px side stays at 1.
        while (side / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Size is counted in whole KB, so 1023 bytes counts as 0. Quality goes 90, 80 … 10, so
        // there are at most eight more encodes.
        while (bos.size() / 1024 > maxSizeKb && quality > MIN_QUALITY) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The bitmap is no longer needed, since the JPEG bytes are already in bos.
        bitmap.recycle();
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // A failed mkdirs shows up here as an IOException, and the method returns null.
            out = new FileOutputStream(dest);
            bos.writeTo(out);
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return dest;
    }
}
