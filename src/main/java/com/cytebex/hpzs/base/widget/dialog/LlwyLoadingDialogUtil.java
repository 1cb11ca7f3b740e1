package com.cytebex.hpzs.base.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * 加载对话框使用工具，只能存在一个，在显示和关闭对话框时，只需要调用这里的show和close方法即可.
 * */
public class LlwyLoadingDialogUtil {
	private static int iCount;
	private static Activity mContext;
	private static LlwyLoadingDialog dialog;
	
	/**
	 * 获取一个专用的dialog
	 * */
	private static void getInstance(Activity context){
		// A new dialog, with the count reset to zero, is built whenever the Activity changes or
		// the last dialog was released. The previous Activity's dialog is dismissed first, unless
		// that Activity's windows are already gone.
		if(mContext == null || mContext != context || dialog == null){
			if(dialog != null && dialog.isShowing() && !mContext.isDestroyed())
				dialog.dismiss();
			mContext = context;
			dialog = new LlwyLoadingDialog(context);				
			iCount = 0;
		}
	}
	
	/**
	 * 显示加载对话框
	 * @param cancelable 是否可以通过back键关闭显示框
	 * */
	public static void show(Context context, boolean cancelable){
		Activity activity = (Activity) context;
		if(!LlwyLoadingDialogUtil.isLiving(activity)) 
			return;
		getInstance(activity);
		// Every show must be matched by a close. After two shows and one close, the dialog stays
		// visible.
		iCount++;
		dialog.setCancelable(cancelable);
		if(!dialog.isShowing())
			dialog.show();
	}

	/**
	 * 关闭当前显示的框
	 * */
	public static void close(){
		if(dialog != null){
			iCount--;
			if(dialog.isShowing()){
				if(iCount == 0){
					dialog.cancel();
					// Releasing the dialog makes the next show build a new one.
					dialog = null;
				}
			}
		}
	}
	
	/**
	 * 判断一个activity是否存活
	 */
	private static boolean isLiving(Activity activity) {
		if (activity == null) {
			return false;
		}
		return !activity.isFinishing();
	}
}
