package com.cytebex.hpzs.base.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.jpush.PushCacheBean;

/**
 * The application: holds the signed-in user and the session token. Both are kept on disk by
 * LoginActivity (SharedPreferencesUtil "SP_USER_INFO" and SPUtils "token"), so after a restart
 * they are read back from there.
 */
public class App extends Application {

    private static Context appContext;
    private static UserInfo user;
    private static String token;

    /** The push message last shown as a notification. */
    public static PushCacheBean mCacheBean;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Utils.init(this);
        // A new process knows no user yet; getUserInfo() and getToken() read them back from disk.
        user = null;
        token = null;
        mCacheBean = null;
    }

    public static String getToken() {
        if (token == null || token.isEmpty()) {
            String saved = SPUtils.getInstance().getString("token");
            if (saved != null && !saved.isEmpty()) {
                token = saved;
            } else {
                UserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    token = userInfo.getToken();
                }
            }
        }
        return token;
    }

    public static void setToken(String token) {
        App.token = token;
    }

    public static UserInfo getUserInfo() {
        if (user == null && appContext != null) {
            user = (UserInfo) SharedPreferencesUtil.getInstance(appContext).restoreSerializable("SP_USER_INFO");
        }
        return user;
    }

    public static void setUser(UserInfo user) {
        App.user = user;
    }
}
