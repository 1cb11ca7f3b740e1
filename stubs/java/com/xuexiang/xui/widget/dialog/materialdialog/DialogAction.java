/*
 * Stand-in written for this project for the XUI library's MaterialDialog
 * (com.xuexiang.xui.widget.dialog.materialdialog); it is not the library's code.
 * Names the dialog button that was clicked.
 */
package com.xuexiang.xui.widget.dialog.materialdialog;

public enum DialogAction {
    POSITIVE
}
