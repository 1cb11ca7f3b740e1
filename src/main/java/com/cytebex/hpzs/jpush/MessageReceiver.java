/*
 * Turns in-app custom push broadcasts into system notifications. onReceive accepts only the app's
 * MESSAGE_RECEIVED_ACTION, keeps the "message" and "extras" extras, and showNotification parses
 * the message JSON into a PushBean. For the "OaNoticeRead" type with an id, a tap opens
 * NotificationDialog with the title and content, and a PushCacheBean is stored in App.mCacheBean.
 * Any other type still posts a notification, but with no tap action.
 */
package com.cytebex.hpzs.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.util.JudgeUtils;

public class MessageReceiver extends BroadcastReceiver {
	
	/**
	 * Static so that it survives across receiver instances while the process lives; each value
	 * serves as both the notification id and the PendingIntent request code.
	 */
	private static int notifyID = 1;
	
	private String message;
	private String extras;
	private NotificationManager nManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.cytebex.hpzs.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())){
			message = intent.getStringExtra("message");
			extras = intent.getStringExtra("extras");
			showNotification(context, intent);
		}
	}

	private void showNotification(Context context, Intent intent) {
		PushBean pushBean = null;
		// An empty message leaves pushBean null, so the code falls through to the final else and
		// only logs; a parse error returns with no notification.
		if (JudgeUtils.isNotEmpty(message)) {
			try {
				pushBean = JSONObject.parseObject(message,PushBean.class);
			} catch (Exception e) {
				LogUtils.e("===message解析错误===");
				return;
			}
		}else{
			LogUtils.e("showNotification the current extras object is null");
		}
		// Fetched lazily and then reused for later notifications from this receiver instance.
		if (nManager == null) {
			nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (JudgeUtils.isNotEmpty(pushBean)) {
			// A bean without a type gets no notification at all.
			if (!JudgeUtils.isNotEmpty(pushBean.getType())) {
				LogUtils.e("推送信息解析失败");
				return;
			}
			Intent jumpIntent = null;
			if ("OaNoticeRead".equals(pushBean.getType())) {
				LogUtils.e("showNotification the current state type is "+pushBean.getType());
				jumpIntent = new Intent(context,NotificationDialog.class);
				// An "OaNoticeRead" message without an id clears App.mCacheBean and posts nothing.
				if(!JudgeUtils.isNotEmpty(pushBean.getId())){
					LogUtils.e("showNotification the current pushBean.getId() is from notice type who is null, " +
							"maybe is fatal,so we decided return the current program");
					App.mCacheBean = null;
					LogUtils.e("showNotification the current App.mCacheBean already is set null, maybe is fatal,so we decided return the current program");
					return;
				}
				jumpIntent.putExtra("title",pushBean.getTitle());
				jumpIntent.putExtra("content",pushBean.getContent());
				App.mCacheBean = new PushCacheBean(pushBean.getId(), "OaNoticeRead", NotificationDialog.class);

			}
			// Types other than "OaNoticeRead" leave jumpIntent null, which makes contentIntent
			// null as well.
			if(jumpIntent!=null){
				jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			if (notifyID > Integer.MAX_VALUE) {
				notifyID = 1;
			}
			// Each notification gets a new request code, so FLAG_UPDATE_CURRENT does not overwrite
			// the extras of an earlier pending notification; the first uses 1, the next 2.
			int requestCode = notifyID;
			notifyID++;
			PendingIntent contentIntent = jumpIntent == null ? null : PendingIntent.getActivity(context, requestCode, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(pushBean.getTitle());
			//通知栏显示信息
			builder.setContentText(pushBean.getContent());
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setContentIntent(contentIntent);
			Notification mNotification = builder.getNotification();
			// Plain assignment replaces any flags the builder set, leaving only auto-cancel on
			// tap.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后取消
			mNotification.icon = R.mipmap.ic_launcher;
			// The OR keeps any existing defaults and adds the default sound.
			mNotification.defaults |= Notification.DEFAULT_SOUND; // 将默认声音添加到通知中
			nManager.notify(requestCode, mNotification);
		}else{
			LogUtils.e("showNotification the current pushBean object is null");
		}
	}
}
