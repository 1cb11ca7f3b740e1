/*
 * Stand-in written for this project for the AndroidUtilCode library (com.blankj:utilcode);
 * it is not the library's code. ToastUtils shows a short Toast whose text sits on a rounded
 * background of the colour set by setBgColor, in the text colour set by setMsgColor.
 * A new toast replaces the one still showing. Calls from other threads are posted to the main thread.
 */
package com.blankj.utilcode.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private static int sBgColor = 0xFF333333;
    private static int sMsgColor = Color.WHITE;
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void setBgColor(int color) {
        sBgColor = color;
    }

    public static void setMsgColor(int color) {
        sMsgColor = color;
    }

    public static void showShort(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    private static void show(CharSequence text) {
        Context context = Utils.getApp();
        if (sToast != null) {
            sToast.cancel();
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(sMsgColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(sBgColor);
        background.setCornerRadius(20 * density);
        view.setBackground(background);

        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.setView(view);
        sToast.show();
    }
}
