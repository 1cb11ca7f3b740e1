/*
 * Renders ZXing barcodes into Android bitmaps. Both public methods go through encode, which checks
 * the input, asks MultiFormatWriter for a bit matrix and paints set modules black and all others
 * white. createQRImage adds UTF-8 encoding and a one-module margin. creatBarcode can extend the
 * CODE_128 bitmap downward and print the content beneath the bars.
 */
package com.cytebex.hpzs.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码和条形码
 */
public class ZXingUtils {

    /**
     * 二维码，内容无法编码时为 null
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The margin is the quiet zone around the code, counted in modules.
        hints.put(EncodeHintType.MARGIN, 1);
        return encode(content, BarcodeFormat.QR_CODE, width, height, hints);
    }

    /**
     * 条形码（CODE_128），displayCode 为 true 时在条码下方显示内容文字；内容无法编码时为 null
     */
    public static Bitmap creatBarcode(Context context, String content, int width, int height, boolean displayCode) {
        Bitmap barcode = encode(content, BarcodeFormat.CODE_128, width, height, null);
        if (barcode == null || !displayCode) {
            return barcode;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // The extra height is 1.5 text heights: a quarter above the text, the text itself and a
        // quarter below it. For example, with textHeight 40 the bitmap is height + 60 pixels tall.
        Bitmap result = Bitmap.createBitmap(width, height + textHeight * 3 / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(barcode, 0, 0, null);
        // Ascent is negative, so subtracting it puts the top of the glyphs a quarter text height
        // below the barcode.
        canvas.drawText(content, width / 2f, height + textHeight / 4f - fm.ascent, paint);
        // The intermediate bitmap is recycled because its pixels are already on result. It must
        // not be used afterwards.
        barcode.recycle();
        return result;
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height,
                                 Map<EncodeHintType, Object> hints) {
        // Null or empty content, or a non-positive size, returns null here instead of letting
        // ZXing throw.
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix's own size is used, because it can differ from the requested width and
        // height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major order: pixel (x, y) goes to index y * w + x, the layout that setPixels
                // expects with stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
