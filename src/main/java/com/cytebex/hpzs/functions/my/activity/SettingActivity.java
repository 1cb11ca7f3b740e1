/*
 * Settings screen with a push toggle, navigation to password change, feedback and about screens,
 * and logout. initView registers click and switch listeners, and initData then shows the account's
 * mobile number and sets the switch from the stored push preference. Switching writes the
 * preference and starts or stops JPush, and logout clears the saved user and restarts at the login
 * screen in a fresh task.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ActivityManagerStack;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;
import com.suke.widget.SwitchButton;

public class SettingActivity extends ToolbarActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private LinearLayout mLayoutOut;
    private RelativeLayout mLayoutAboutUs;
    private RelativeLayout mLayoutSuggest;
    private TextView mTxtNc;
    private SwitchButton mSwitchButton;
    private RelativeLayout mLayoutUpdatePwd;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("设置");

        mSwitchButton = (SwitchButton) findViewById(R.id.switchButton);
        mSwitchButton.setOnCheckedChangeListener(this);
        mTxtNc = (TextView) findViewById(R.id.tv_nc);
        mLayoutSuggest = (RelativeLayout) findViewById(R.id.layout_suggest);
        mLayoutSuggest.setOnClickListener(this);
        mLayoutAboutUs = (RelativeLayout) findViewById(R.id.layout_about_us);
        mLayoutAboutUs.setOnClickListener(this);
        mLayoutOut = (LinearLayout) findViewById(R.id.layout_out);
        mLayoutOut.setOnClickListener(this);
        mLayoutUpdatePwd = (RelativeLayout) findViewById(R.id.layout_update_pwd);
        mLayoutUpdatePwd.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // The nickname line shows the account's mobile number.
        mTxtNc.setText("昵称：" + App.getUserInfo().getMobile());
        // The stored preference defaults to -1, so the switch is on unless the user has explicitly
        // turned push off (stored 0).
        if (0 == SharedPreferencesUtil.getInt(this, "push", -1)) {
            mSwitchButton.setChecked(false);
        } else {
            mSwitchButton.setChecked(true);
        }
    }

    /**
     * 判断通知权限情况
     *
     * @return true:允许    false:禁止
     */
    private boolean isNotificationEnabled(Context context) {
        // Any exception from the notification check is treated as disabled, so the method returns
        // false rather than throwing.
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            isOpened = false;
        }
        return isOpened;
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused; each case sets its target class before starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_update_pwd:
                intent.setClass(this, UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_suggest:
                intent.setClass(this, SuggestActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_out:
                intent.setClass(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from the login screen cannot return into the app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Saving null under the user-info key drops the stored login before the login
                // screen starts.
                SharedPreferencesUtil.getInstance(this).saveSerializable("SP_USER_INFO", null);
                startActivity(intent);
                // Finished through ActivityManagerStack so that its record of open activities
                // stays in step.
                ActivityManagerStack.getInstance().finishActivity(this);
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Reads the switch's current state rather than the isChecked argument; 1 and 0 are the
        // only values written, matching the check in initData.
        if (view.isChecked()) {
            SharedPreferencesUtil.putInt(this, "push", 1);
            // Uses the application context, so the push service change does not hold on to this
            // activity.
            JPushInterface.resumePush(getApplicationContext());
        } else {
            SharedPreferencesUtil.putInt(this, "push", 0);
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
