/*
 * Contract for starting, stopping and checking visibility of a loading dialog.
 */
package com.cytebex.hpzs.base.widget.dialog;

/**
 * 加载对话框接口
 * 做相应的规范
 */
public interface ILoadingDialog {
    void startLoadingDialog();
    void stopLoadingDialog();
    boolean isShow();
}
