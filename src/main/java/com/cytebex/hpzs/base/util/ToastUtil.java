/*
 * Shows a short toast through ToastUtils after setting a grey background and black text taken from
 * the app's resources.
 */
package com.cytebex.hpzs.base.util;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.cytebex.hpzs.R;

/**
 * Toast展示工具类
 */

public class ToastUtil {


    /**
     * 显示Toast（灰色背景，黑色字体）
     *
     * @param content 内容
     */
    public static void showShort(Context context, String content) {
        // The colors are set right before every show, so this toast uses them whatever earlier
        // calls set.
        ToastUtils.setBgColor(context.getResources().getColor(R.color.grey));
        ToastUtils.setMsgColor(context.getResources().getColor(R.color.black));
        ToastUtils.showShort(content);
    }
}
