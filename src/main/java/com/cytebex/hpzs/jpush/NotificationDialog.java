/*
 * Shows a pushed notice's title and content, taken from the "title" and "content" intent extras
 * that MessageReceiver sets, and closes on any touch.
 */
package com.cytebex.hpzs.jpush;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.BaseActivity;

/**
 * 接收推送消息
 */
public class NotificationDialog extends BaseActivity {

	private String notifyTitle;
	private String notifyContent;
	private TextView tv_notify_title;
	private TextView tv_notify_content;

	@Override
	public View setRootView() {
		// The layout is inflated with no parent, so the base activity decides how it is attached.
		return LayoutInflater.from(this).inflate(R.layout.activity_read_dialog,null);
	}

	@Override
	public void initView() {
		tv_notify_title = (TextView) findViewById(R.id.tv_notify_title);
		tv_notify_content = (TextView) findViewById(R.id.tv_notify_content);
		// A missing extra gives null, which leaves the view showing empty text.
		notifyTitle = getIntent().getStringExtra("title");
		notifyContent = getIntent().getStringExtra("content");
		tv_notify_title.setText(notifyTitle);
		tv_notify_content.setText(notifyContent);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it, even a touch on the text itself.
		finish();//点击任意位置就finish
		return super.onTouchEvent(event);
	}

	@Override
	public void initData() {

	}


}
