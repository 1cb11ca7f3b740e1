/*
 * Stand-in written for this project for the CircleTextImage library
 * (circletextimage.viviant.com.circletextimagelib); it is not the library's code.
 * An ImageView (inflatable from XML) that draws a filled circle, in the colour given by
 * setColor("#rrggbb"), with the text of setText4CircleImage centred on it in white,
 * shrunk if needed so that it fits inside the circle.
 */
package circletextimage.viviant.com.circletextimagelib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleTextImage extends ImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public CircleTextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#3F9AF7"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText4CircleImage(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** color: "#rrggbb" (or "#aarrggbb"). */
    public void setColor(String color) {
        circlePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (text.isEmpty()) {
            return;
        }
        textPaint.setTextSize(radius * 0.8f);
        float textWidth = textPaint.measureText(text);
        float maxWidth = radius * 1.6f;
        if (textWidth > maxWidth) {
            textPaint.setTextSize(textPaint.getTextSize() * maxWidth / textWidth);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
