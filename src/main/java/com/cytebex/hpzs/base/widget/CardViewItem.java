/*
 * The only constructor takes XML attributes, and the background check runs after super has applied
 * them. A background given in XML is therefore never replaced.
 */
package com.cytebex.hpzs.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 卡片样式的容器：LinearLayout，子 View 在 XML 中声明；XML 未给背景时用白色圆角背景。
 */
public class CardViewItem extends LinearLayout {

    public CardViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            // Converts 6 dp to pixels, e.g. 18 px at density 3.
            bg.setCornerRadius(6 * getResources().getDisplayMetrics().density);
            setBackground(bg);
        }
    }
}
