/*
 * Stand-in written for this project for the CircleDialog library (com.mylhyl.circledialog);
 * it is not the library's code. Builder.show() really shows a dialog (a framework AlertDialog)
 * with the title, text, list items and buttons that were set. A picked item closes the dialog
 * and is passed to the AdapterView.OnItemClickListener with its position; a button closes the
 * dialog and calls its View.OnClickListener (if any) with the button view.
 */
package com.mylhyl.circledialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class CircleDialog {

    private CircleDialog() {
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private String text;
        private CharSequence[] items;
        private AdapterView.OnItemClickListener itemListener;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** items: a List; each entry is shown as its String.valueOf. */
        public Builder setItems(Object items, AdapterView.OnItemClickListener listener) {
            // Only a List is accepted here, since an array fails this cast, unlike the library,
            // whose setItems also takes an array of items; each entry becomes its String.valueOf
            // text.
            Object[] entries = ((List<?>) items).toArray();
            this.items = new CharSequence[entries.length];
            for (int i = 0; i < entries.length; i++) {
                this.items[i] = String.valueOf(entries[i]);
            }
            this.itemListener = listener;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (title != null) {
                builder.setTitle(title);
            }
            if (text != null) {
                builder.setMessage(text);
            }
            final AlertDialog[] shown = new AlertDialog[1];
            if (items != null) {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (itemListener != null) {
                            ListView list = shown[0].getListView();
                            View row = list.getChildAt(which - list.getFirstVisiblePosition());
                            itemListener.onItemClick(list, row, which, which);
                        }
                    }
                });
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, buttonListener(shown, positiveListener));
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, buttonListener(shown, negativeListener));
            }
            shown[0] = builder.show();
            return shown[0];
        }

        private static DialogInterface.OnClickListener buttonListener(final AlertDialog[] shown,
                                                                      final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(shown[0].getButton(which));
                    }
                }
            };
        }
    }
}
