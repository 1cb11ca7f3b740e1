/*
 * A modal loading dialog built from a fixed layout, whose image's frame animation is started on
 * each window focus change; startLoadingDialog and stopLoadingDialog guard show and dismiss
 * against the owning Activity's lifecycle.
 */
package com.cytebex.hpzs.base.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytebex.hpzs.R;

/**
 * 加载对话框
 * 继承自{@link Dialog}，实现{@link ILoadingDialog}.
 * */
public class LlwyLoadingDialog extends Dialog implements ILoadingDialog {
	public View view;
	public Activity context;
	public ImageView imageView;
	
	/**
	 * 加载对话框取消事件的监听器
	 * */
	private OnDialogCancelListener mOnDialogCancelListener;

	public LlwyLoadingDialog(Activity context) {
        this(context, R.style.DefaultCustomLoadingDialog); // 设置对话框的显示风格
    }

	/**
	 * Inflates the loading layout as the dialog content and keeps its ImageView so the animation
	 * can be started later; touches outside the dialog do not close it.
	 */
	public LlwyLoadingDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_default_loading_layout, null);
		setContentView(view);
		imageView = (ImageView) view.findViewById(R.id.loadingImageView);
		setCanceledOnTouchOutside(false);
	}
	
	public LlwyLoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// The Context is cast to Activity, so passing any other Context throws ClassCastException.
		this((Activity) context, R.style.DefaultCustomLoadingDialog);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}
	
	
	/**
	 * Runs on every focus change, gained or lost; the ImageView background must be an
	 * AnimationDrawable or the cast fails.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (imageView != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();// 开始动画
		}

	}

	/**
	 * 设置加载框内提示信息
	 * @param msg 提示信息内容
	 * */
	public void setMessage(String msg) {
		TextView textView = (TextView) view.findViewById(R.id.loadingTextView);
		if (textView != null) {
			// A null or empty message falls back to the default loading text.
			if("".equals(msg) || msg == null)
				textView.setText("加载中...");
			else
				textView.setText(msg);
		}
	}

	@Override
	public void startLoadingDialog() {
		// Nothing is shown while the Activity is finishing, since its window is going away.
		if(!context.isFinishing()) {
			// Repeated start calls leave an already visible dialog as it is.
			if(this.isShow())
				return ;
			this.show();
		}
	}

	@Override
	public void stopLoadingDialog() {
		// Dismissed while the Activity is finishing too; only once it is destroyed is the window gone.
		if(!context.isDestroyed()) {
			this.dismiss();
		}
	}

	@Override
	public boolean isShow() {
		// Simply reports Dialog.isShowing.
		if(this.isShowing())
			return true;
		return false;
	}
	
	/**
	 * 设置对话框的监听器
	 * */
	public void setOnDialogCancelListener(OnDialogCancelListener listener){
		this.mOnDialogCancelListener = listener;
	}
	
	/**
	 * 加载对话框取消事件监听器
	 * */
	public interface OnDialogCancelListener{
		void onCancel();
	}
}
