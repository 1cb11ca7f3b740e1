/*
 * Dispatches JPush broadcasts by action. Registration ids, notification arrivals, rich-push
 * callbacks and connection changes are only logged. Custom messages are re-sent as the app-scoped
 * MESSAGE_RECEIVED_ACTION for MessageReceiver, and opened notifications bring up MainActivity.
 */
package com.cytebex.hpzs.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cytebex.hpzs.base.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = MyReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Every incoming intent has all its extras dumped to the log before the action is
		// examined.
		Log.d(TAG, "[JPush] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[JPush] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPush] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			// Hands the message on to the in-app broadcast that MessageReceiver turns into a
			// notification.
			processCustomMessage(context, bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[JPush] 接收到推送下来的通知");
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[JPush] 接收到推送下来的通知的ID: " + notifactionId);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[JPush] 用户点击打开了通知" + bundle.getString("cn.jpush.android.ALERT"));
			// Tapping a notification starts MainActivity.
			gotoActivity(context,bundle);

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[JPush] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[JPush]" + intent.getAction() + " connected state change to "+connected);
		} else {
			Log.d(TAG, "[JPush] Unhandled intent - " + intent.getAction());
		}
	}

	private void gotoActivity(Context context, Bundle bundle) {
		Intent intent = new Intent();
		// A receiver context is not an activity, so NEW_TASK is needed to start one; CLEAR_TOP
		// brings an existing MainActivity to the front instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
    	String alert = bundle.getString("cn.jpush.android.ALERT");
    	// Both cases are empty, so launching MainActivity is the only effect whatever the alert
    	// text.
    	switch (alert) {
			case "您有一条作业信息，请注意查收！": // 作业
				break;

			case "您有一条通知，请注意查收！": // 通知
				break;
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// NOTIFICATION_ID is read as an int and CONNECTION_CHANGE as a boolean; every other key
		// goes through getString, which returns null for non-string values, so those print as
		// "null".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

    /**
     * Forwards a custom message inside the app, attaching the extras only when they parse as a
     * non-empty JSON object.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
		Log.e(TAG+"message",String.valueOf(message));
		Log.e(TAG+"extras",String.valueOf(extras));
        Intent msgIntent = new Intent("com.cytebex.hpzs.MESSAGE_RECEIVED_ACTION");
        // Restricting the broadcast to this package keeps it within the app's own receivers.
        msgIntent.setPackage(context.getPackageName());
        msgIntent.putExtra("message", message);
        // "{}" is skipped because its length is 0, and malformed JSON only logs a stack trace; in
        // both cases the message is still broadcast, just without extras.
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                if (extraJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        context.sendBroadcast(msgIntent);
    }
}
