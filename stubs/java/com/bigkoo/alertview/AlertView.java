/*
 * Stand-in written for this project for the Android-AlertView library (com.bigkoo.alertview);
 * it is not the library's code. show() really shows a framework AlertDialog at the bottom of the
 * screen (ActionSheet style) with the title, the other entries as a list, and the cancel button.
 * A pick closes the dialog and calls the listener with this AlertView and the position (cancel,
 * or tapping outside: -1).
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

public class AlertView {

    private static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet
    }

    private final String title;
    private final String cancel;
    private final String[] others;
    private final Context context;
    private final OnItemClickListener listener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.cancel = cancel;
        this.others = others;
        this.context = context;
        this.listener = onItemClickListener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(others, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picked(which);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picked(CANCELPOSITION);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                picked(CANCELPOSITION);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void picked(int position) {
        if (listener != null) {
            listener.onItemClick(this, position);
        }
    }
}
