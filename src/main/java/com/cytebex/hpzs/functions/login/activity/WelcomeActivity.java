/*
 * Splash screen that shows the welcome image and then routes the user. redirectTo stops push
 * delivery when the stored "push" preference is 0. It then opens MainActivity with an "index"
 * extra of 0 if a serialized user record exists under "SP_USER_INFO", or LoginActivity otherwise,
 * and finishes itself in both cases.
 */
package com.cytebex.hpzs.functions.login.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.BaseSplash;
import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.bean.UserInfo;

public class WelcomeActivity extends BaseSplash {

    private Context ctx;  //上下文，this

    @Override
    protected void setRootBackground(ImageView root) {
        root.setBackgroundResource(R.mipmap.welcome);
    }

    @Override
    protected void redirectTo() {
        // The -1 default means a missing preference leaves push running; only an explicit 0 stops
        // it.
        int pushStatus = SharedPreferencesUtil.getInt(WelcomeActivity.this, "push", -1);
        if (pushStatus == 0){
            JPushInterface.stopPush(getApplicationContext());
        }
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getInstance(this).restoreSerializable("SP_USER_INFO");
        // A missing or unreadable record counts as not logged in.
        if (userInfo == null) {  //判断是否已经登录过，如果已经登录过，直接跳转到主页面
            startActivity(new Intent(this, LoginActivity.class));
            finishCurrentActivity();
        } else {
            startActivity(new Intent(this, MainActivity.class).putExtra("index", 0));
            finishCurrentActivity();
        }
    }

    @Override
    protected void checkVersion() {
        super.checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initData() {
        ctx = this;
    }
}
