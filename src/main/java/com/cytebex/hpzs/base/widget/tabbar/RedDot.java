/*
 * Draws a filled dot meant for a tab, with its horizontal position derived from the display width
 * divided by the tab count passed in.
 */
package com.cytebex.hpzs.base.widget.tabbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

import java.util.Random;

@SuppressLint("DrawAllocation")
public class RedDot extends View {
    private int mColor;//颜色
    private float cx;
    private float cy;
    private float radius;
    private int size;

    public RedDot(Context context, int size) {
        super(context);
        this.size = size;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Random random = new Random();
        // The integer division happens before the subtraction: a 1080 px wide display with size 4
        // gives 1080 / 4 - 50 = 220. A size of 0 throws ArithmeticException.
        cx = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / size - 50;
        cy = 20;
        radius = 15;
        mColor = Color.rgb(255, 0, 51);
        Paint mPaint = new Paint();
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

}
