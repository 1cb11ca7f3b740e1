/*
 * Custom view that draws a horizontal step indicator. The content width is split into equal cells,
 * one per label. Each cell center gets a filled circle with its 1-based number and the label below
 * it, and a line joins each circle to the next. onMeasure derives the height from padding, circle
 * diameter, gap and one line of label text. setLabels replaces the labels and triggers both
 * relayout and redraw.
 */
package com.cytebex.hpzs.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 步骤指示条：每个标签一个步骤，画编号圆点、连线和下方的标签文字。
 */
public class FlowView extends View {

    private static final int STEP_COLOR = Color.parseColor("#3F8CEB");
    private static final int LABEL_COLOR = Color.parseColor("#333333");

    /**
     * Always a private list and never null, so onDraw can read its size without checks.
     */
    private List<String> mLabels = new ArrayList<>();
    private Paint mCirclePaint;
    private Paint mLinePaint;
    private Paint mNumberPaint;
    private Paint mLabelPaint;
    private float mRadius;
    private float mGap;

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = dp(11);
        mGap = dp(6);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(STEP_COLOR);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(STEP_COLOR);
        mLinePaint.setStrokeWidth(dp(2));

        mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumberPaint.setColor(Color.WHITE);
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint.setTextSize(sp(12));

        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setColor(LABEL_COLOR);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(sp(14));
    }

    public void setLabels(List<String> labels) {
        // A null argument clears the steps. Otherwise the list is copied, so later changes by the
        // caller have no effect until setLabels is called again.
        mLabels = labels == null ? new ArrayList<String>() : new ArrayList<>(labels);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        // The height is padding + circle diameter + gap + label text height. For example, at
        // density 2 with no padding it is 44 + 12 + text height pixels.
        int height = (int) Math.ceil(getPaddingTop() + mRadius * 2 + mGap + (fm.descent - fm.ascent) + getPaddingBottom());
        // The width follows the parent's spec. The height uses the computed value unless the
        // parent fixes it or caps it lower.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mLabels.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        // For example, 300 px of content with 3 labels gives 100 px cells, with circle centers at
        // 50, 150 and 250 plus the left padding.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float cy = getPaddingTop() + mRadius;

        // 步骤之间的连线
        for (int i = 0; i < count - 1; i++) {
            // Each line runs from the right edge of circle i to the left edge of circle i + 1, so
            // it never overlaps a circle. With 100 px cells and a 22 px radius the first line
            // spans 72 to 128.
            float x1 = left + cell * (i + 0.5f) + mRadius;
            float x2 = left + cell * (i + 1.5f) - mRadius;
            canvas.drawLine(x1, cy, x2, cy, mLinePaint);
        }

        Paint.FontMetrics numberFm = mNumberPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent centers the digits
        // vertically in the circle.
        float numberBaseline = cy - (numberFm.ascent + numberFm.descent) / 2;
        // Places the top of the label glyphs mGap below the bottom edge of the circles.
        float labelBaseline = cy + mRadius + mGap - mLabelPaint.getFontMetrics().ascent;
        for (int i = 0; i < count; i++) {
            float cx = left + cell * (i + 0.5f);
            canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
            canvas.drawText(String.valueOf(i + 1), cx, numberBaseline, mNumberPaint);
            canvas.drawText(mLabels.get(i), cx, labelBaseline, mLabelPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
