/*
 * Collects an original password and a new password on a change-password screen whose title is set
 * on the toolbar. Tapping submit runs getOriginPassAndNewPass, which stores the trimmed inputs in
 * fields and marks the first empty one with a red inline error. Control passes on to
 * doResetPassword only when that check does not report missing input.
 */
package com.cytebex.hpzs.functions.login.activity;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;

import java.io.UnsupportedEncodingException;

public class ResetPasswordActivity extends ToolbarActivity implements View.OnClickListener {

    private static final String TAG = "ResetPasswordActivity";
    private EditText origin_password;        //用户输入的原始密码
    private EditText new_password;           //用户即将设定的新密码

    private String originPassword;
    private String newPassword;
    private Button btn_submit;               //提交按钮


    @Override
    public View setRootView() {
        return LayoutInflater.from(ResetPasswordActivity.this).inflate(R.layout.activity_reset_password, null);
    }

    @Override
    public void initView() {
        initTitle();
        origin_password = (EditText) findViewById(R.id.edit_origin_password);
        new_password = (EditText) findViewById(R.id.edit_new_password);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

    }

    /**
     * Returns true when input is missing, which makes onClick stop; false means both fields are
     * filled. The original password is checked first, so at most one field gets an error per tap.
     */
    private boolean getOriginPassAndNewPass() throws UnsupportedEncodingException {

        // The trimmed text is encoded with the platform default charset and decoded back as UTF-8
        // before the emptiness test.
        originPassword = new String(origin_password.getText().toString().trim().getBytes(),"UTF-8");
        newPassword = new String(new_password.getText().toString().trim().getBytes(),"UTF-8");
        if (originPassword == null || "".equals(originPassword)){
            origin_password.setError(Html.fromHtml("<font color='red'>请输入原始密码</font>"));
            return true;
        }
        if (newPassword == null || "".equals(newPassword)){
            new_password.setError(Html.fromHtml("<font color='red'>请输入新密码</font>"));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // If the charset exception is thrown, it is only logged, and execution still falls
                // through to doResetPassword.
                try {
                    if (getOriginPassAndNewPass()){
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                doResetPassword();
                break;
            default:
                break;
        }
    }

    private void doResetPassword() {
    }

    private void initTitle() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        // The title is set on the toolbar itself, not on tool_title as the other screens do.
        toolbar.setTitle("修改密码");
    }

    @Override
    public void onNavigationIconClicked(View v) {
        finishCurrentActivity();
    }

    @Override
    public void initData() {

    }
}
