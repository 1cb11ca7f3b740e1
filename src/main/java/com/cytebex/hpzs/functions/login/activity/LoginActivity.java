package com.cytebex.hpzs.functions.login.activity;

import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ActivityManagerStack;
import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.login.bean.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText mEdtPhone;
    private EditText mEdtPwd;

    private TextView mTxtRegist;//注册
    private TextView mTxtForgotPwd;
    private Button mBtnLogin;

    private TextView mTxtSitename;//版权

    private ImageView mImgShowPwd;
    /**
     * Created in initData and read inside both network callbacks, so no request may be sent before
     * initData has run.
     */
    private Gson gson;
    /**
     * Trimmed copies of the inputs, set only after login() validation passes.
     */
    private String userName;
    private String userPwd;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    }

    @Override
    public void onNavigationIconClicked(View navIconView) {

    }

    @Override
    public void initView() {
        mEdtPhone = findViewById(R.id.edit_username);
        mEdtPwd = findViewById(R.id.edit_pwd);
        mTxtRegist = (TextView) findViewById(R.id.tv_regist);
        mTxtRegist.setOnClickListener(this);
        mTxtForgotPwd = findViewById(R.id.tv_forgotpwd);
        mTxtForgotPwd.setOnClickListener(this);
        mBtnLogin = findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mImgShowPwd = findViewById(R.id.img_showpwd);
        mImgShowPwd.setOnClickListener(this);

        mTxtSitename = (TextView) findViewById(R.id.tv_sitename);
    }

    @Override
    public void initData() {
        gson = new Gson();
        // Prefills the phone number saved by the last successful login; on first run the empty
        // default leaves the field blank.
        String phonenum = SharedPreferencesUtil.getString(this, "phoneNum", "");
        mEdtPhone.setText(phonenum);

        getCopyright();//获取并显示版权信息
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
        intent.putExtra("sitename", mTxtSitename.getText().toString());
        switch (v.getId()) {
            case R.id.tv_regist:
                // Type 0 opens RegistActivity for registration; type 1 below opens the same
                // activity for password recovery and also passes the typed phone number.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_forgotpwd:
                intent.putExtra("type", 1);
                intent.putExtra("phoneNum", mEdtPhone.getText().toString());
                startActivity(intent);
                break;
            case R.id.btn_login:
                KeyboardUtils.hideSoftInput(this);
                login();
                break;
            case R.id.img_showpwd:
                // Matches the exact combined flags only. Any other input type falls to the else
                // branch and makes the password visible, so the first tap from a plain password
                // field shows the text.
                if (mEdtPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    mEdtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mImgShowPwd.setImageResource(R.mipmap.biyan);
                } else {
                    mEdtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mImgShowPwd.setImageResource(R.mipmap.yanjing);
                }

                break;
        }

    }

    private void login() {
        // Checks run in order: empty phone, then phone format via RegexUtils.isMobileSimple, then
        // empty password. The first failure shows a toast and returns before any request is built.
        if (TextUtils.isEmpty(mEdtPhone.getText().toString())) {
            ToastUtil.showShort(LoginActivity.this, "请输入手机号");
            return;
        } else if (!RegexUtils.isMobileSimple(mEdtPhone.getText().toString())) {
            ToastUtil.showShort(LoginActivity.this, "请输入正确的手机号");
            return;
        } else if (TextUtils.isEmpty(mEdtPwd.getText().toString())) {
            ToastUtil.showShort(LoginActivity.this, "请输入密码");
            return;
        }
        userName = mEdtPhone.getText().toString().trim();
        userPwd = mEdtPwd.getText().toString().trim();
        Map<String, String> param = new HashMap<>();
        // The request sends the raw field text, not the trimmed userName and userPwd values set
        // just above.
        param.put("mobile", mEdtPhone.getText().toString());
        param.put("password", mEdtPwd.getText().toString());
        String timestamp = MyTimeUtils.getTimestamp();
        param.put("time", timestamp);
        param.put("phoneType", "Android");

        HttpBaseUtil.postRequest(this, "https://school-portal.example/api/Login/login", param, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object obj) {
                Type type = new TypeToken<ResponseInfo<UserInfo>>() {
                }.getType();
                ResponseInfo<UserInfo> responseInfo = gson.fromJson(obj.toString(), type);
                // Success is decided by the message text equalling the literal login-success
                // string, not by a response code. Any other non-null response shows the server
                // message as a toast, and a null parse result does nothing.
                if (responseInfo != null && "登录成功".equals(responseInfo.getMsg())) {
                    UserInfo userInfo = responseInfo.getData();
                    // 登录成功，保存数据
                    SharedPreferencesUtil.putString(LoginActivity.this, "phoneNum", mEdtPhone.getText().toString());
                    saveUserToSharedPrefference(userInfo);
                    // The token is kept in two places: written through SPUtils under the key
                    // token, and held in App for the running process.
                    SPUtils.getInstance().put("token", userInfo.getToken());
                    App.setToken(userInfo.getToken());
                    // 跳转主页
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                    // This screen is closed only after MainActivity has been started with index 0.
                    finishCurrentActivity();
                } else if (responseInfo != null) {
                    ToastUtil.showShort(LoginActivity.this, responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String failMsg) {
                ToastUtil.showShort(LoginActivity.this, failMsg);
            }
        });
    }

    private void getCopyright() {
        Map<String, String> param = new HashMap<>();
        HttpBaseUtil.postRequestWithoutDialog("https://school-portal.example/api/Config/getCopyright", param, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object obj) {
                Type type = new TypeToken<ResponseInfo<String>>() {
                }.getType();
                ResponseInfo<String> responseInfo = gson.fromJson(obj.toString(), type);
                // Only code 1 updates the footer; the data string is rendered as HTML, so markup
                // in it is shown as styled text.
                if (responseInfo.getCode() == 1) {
                    String copyright = responseInfo.getData();
                    mTxtSitename.setText(Html.fromHtml(copyright));
                }
            }

            @Override
            public void responseFaild(String failMsg) {
                ToastUtil.showShort(LoginActivity.this, failMsg);
            }
        });
    }

    // 存入SharedPreferences
    private void saveUserToSharedPrefference(UserInfo userInfo) {
        // The user object goes into App for in-process access and is also serialized under
        // SP_USER_INFO so it is stored beyond this screen.
        App.setUser(userInfo);
        SharedPreferencesUtil.getInstance(getApplicationContext()).saveSerializable("SP_USER_INFO", userInfo);
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling finishes this screen, appExit on ActivityManagerStack is
        // called, so pressing back here exits through the activity stack manager rather than only
        // closing the login screen.
        super.onBackPressed();
        extAPK();
    }

    protected void extAPK() {
        ActivityManagerStack.getInstance().appExit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
