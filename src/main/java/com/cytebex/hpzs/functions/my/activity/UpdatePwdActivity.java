/*
 * Change-password form whose phone field is filled from the signed-in user. The button hides the
 * keyboard and runs changePassword. That method checks the inputs in a fixed order and stops at
 * the first failure with a toast. It then posts the old and new passwords with the user's token
 * and a timestamp. On success it stores null under the saved user-info key, opens the login screen
 * and closes itself.
 */
package com.cytebex.hpzs.functions.my.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.base.util.ToastUtil;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends ToolbarActivity implements View.OnClickListener {
    private Button mBtnNext;
    private Gson gson;
    private EditText mEdtOldPwd, mEdtPwd, mEdtPwdQr, mEdtPhone;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_update_pwd, null);
    }

    @Override
    public void initView() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        tool_title.setText("修改密码");
        mEdtPhone = (EditText) findViewById(R.id.edit_phone);
        mEdtOldPwd = (EditText) findViewById(R.id.edit_old_pwd);
        mEdtPwd = (EditText) findViewById(R.id.edit_pwd);
        mEdtPwdQr = (EditText) findViewById(R.id.edit_pwd_qr);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // The phone number is only displayed; changePassword never sends it.
        mEdtPhone.setText(App.getUserInfo().getMobile());
    }

    @Override
    public void initData() {
        gson = new Gson();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                KeyboardUtils.hideSoftInput(this);//隐藏键盘
                changePassword();
                break;
        }
    }

    private void changePassword() {

        // Checks run in this order: old password present, new password present, length 6–20,
        // letters-and-digits rule, confirmation present, confirmation equal.
        if (TextUtils.isEmpty(mEdtOldPwd.getText().toString())) {
            ToastUtil.showShort(this, "请输入原始密码");
            return;
        }

        String pwd = mEdtPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShort(this, "请输入密码");
            return;
        }
        // Both bounds are inclusive: 5 characters are rejected, 6 and 20 accepted, 21 rejected.
        if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
            ToastUtil.showShort(this, "请输入6-20位数字+字母组成的密码");
            return;
        }
        if (!isLetterDigit(pwd)) {
            ToastUtil.showShort(this, "请输入6-20位数字+字母组成的密码");
            return;
        }

        // Emptiness of the confirmation is judged after trimming, but the comparison below uses
        // the untrimmed text, while the values sent to the server are trimmed.
        if (TextUtils.isEmpty(mEdtPwdQr.getText().toString().trim())) {
            ToastUtil.showShort(this, "请输入确认密码");
            return;
        }
        if (!pwd.equals(mEdtPwdQr.getText().toString())) {
            ToastUtil.showShort(this, "两次密码不一致，请重新输入");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", App.getUserInfo().getToken());
        map.put("time", MyTimeUtils.getTimestamp());
        map.put("old_password", mEdtOldPwd.getText().toString().trim());
        map.put("new_password", mEdtPwd.getText().toString().trim());
        HttpBaseUtil.postRequest(this, "https://school.example/api/User/changePassword", map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object result) {
                ResponseInfo<String> responseInfo = gson.fromJson(result.toString(), new TypeToken<ResponseInfo<String>>() {
                }.getType());
                if (responseInfo != null && responseInfo.getCode() == 1) {
                    // Stores null in place of the saved user info before opening login, so the
                    // user signs in again with the new password.
                    SharedPreferencesUtil.getInstance(UpdatePwdActivity.this).saveSerializable("SP_USER_INFO", null);
                    startActivity(new Intent(UpdatePwdActivity.this, LoginActivity.class));
                    ToastUtils.showShort("密码修改成功！");
                    finishCurrentActivity();
                } else if (responseInfo != null) {
                    ToastUtils.showShort(responseInfo.getMsg());
                }
            }

            @Override
            public void responseFaild(String result) {
                ToastUtils.showShort(result);
            }
        });
    }

    /**
     * Returns true only if the password has at least one digit and one letter and consists solely
     * of ASCII letters and digits. The loop's Character checks also accept non-ASCII letters and
     * digits, so the regex is what limits it to ASCII. Examples: "abc123" gives true, "abcdef"
     * false, "abc12!" false, "abc123é" false, and "" false because neither flag is set.
     */
    public static boolean isLetterDigit(String password) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < password.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(password.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            } else if (Character.isLetter(password.charAt(i))) { //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && password.matches(regex);
        return isRight;
    }

    @Override
    public void onNavigationIconClicked(View view) {
        finishCurrentActivity();
    }
}
