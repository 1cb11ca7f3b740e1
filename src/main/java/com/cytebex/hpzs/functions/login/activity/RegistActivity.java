/*
 * Drives one screen that serves both new-user registration and password recovery, chosen by the
 * integer "type" extra: 0 means registration, and any other value, including the -1 default, means
 * reset. initView wires the fields and adapts the title, button text, agreement row and login link
 * to the mode, and onClick dispatches every tap. The SMS-code path checks the phone and posts a
 * code request; when that request succeeds, a 60-second countdown starts and keeps the code button
 * disabled. The submit path runs a fixed chain of local checks and then posts the form to the
 * register or reset endpoint. Both network callbacks parse with the gson instance created in
 * initData.
 */
package com.cytebex.hpzs.functions.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytebex.hpzs.R;
import com.cytebex.hpzs.base.activity.ToolbarActivity;
import com.cytebex.hpzs.base.bean.ResponseInfo;
import com.cytebex.hpzs.base.util.HttpBaseUtil;
import com.cytebex.hpzs.base.util.MyTimeUtils;
import com.cytebex.hpzs.base.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText mEdtPhone,mEdtYzm,mEdtPwd,mEdtPwdQr;
    private Button mBtnYzm, mBtnNext;
    private CheckBox mCheckBox;
    private TextView mTxtXy, mTxtToLogin;
    private LinearLayout mLayoutXy;
    /**
     * Mode flag read from the intent: 0 selects registration, and every other value selects reset;
     * register, checkYzm and initView all branch on it.
     */
    private int type;
    //验证码对话框
    private Dialog dialog;
    /**
     * Root view of the image-captcha dialog; the dialog's buttons and image are looked up inside
     * it rather than in the activity layout.
     */
    private View inflate;
    private ImageView mDialogImgYzm;
    private EditText mDialogEdtYzm;
    private Button mBtnCancle, mBtnSubmit;
    /**
     * Cooldown timer for the SMS-code button; it is started only after the server accepts a code
     * request.
     */
    private TimeCount time;
    private Gson gson;

    @Override
    public View setRootView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_regist, null);
    }

    @Override
    public void initView() {
        // When the extra is missing, this yields -1, which the branches below treat as reset mode.
        type = getIntent().getIntExtra("type", -1);
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        tool_title.setVisibility(View.VISIBLE);
        // Runs for 60000 ms in 1000 ms steps, so the button label counts down about once per
        // second.
        time = new TimeCount(60000, 1000);

        mEdtPhone = (EditText) findViewById(R.id.edit_phone);
        mEdtYzm = (EditText) findViewById(R.id.edit_yzm);
        mEdtPwd = (EditText) findViewById(R.id.edit_pwd);
        mEdtPwdQr = (EditText) findViewById(R.id.edit_pwd_qr);
        mBtnYzm = (Button) findViewById(R.id.btn_yzm);
        mBtnYzm.setOnClickListener(this);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mLayoutXy = (LinearLayout) findViewById(R.id.layout_xy);
        mTxtXy = (TextView) findViewById(R.id.tv_xy);
        mTxtXy.setOnClickListener(this);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mTxtToLogin = (TextView) findViewById(R.id.tv_to_login);
        mTxtToLogin.setOnClickListener(this);

        if (type == 0) {
            tool_title.setText("用户注册");
            mBtnNext.setText("注册");
            mLayoutXy.setVisibility(View.VISIBLE);
            mTxtToLogin.setVisibility(View.VISIBLE);
        } else {
            tool_title.setText("找回密码");
            mBtnNext.setText("确认");
            // In reset mode the phone field is prefilled from the "phoneNum" extra, and the
            // agreement row and login link are hidden because they only apply to registration.
            mEdtPhone.setText(getIntent().getStringExtra("phoneNum"));
            mLayoutXy.setVisibility(View.GONE);
            mTxtToLogin.setVisibility(View.GONE);
        }

        initMydialog();


    }

    /**
     * Builds the captcha dialog once and registers this activity as the click listener for its
     * image and both buttons, so their taps arrive in onClick alongside the screen's own views.
     */
    private void initMydialog() {
        dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_yzm, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setGravity(Gravity.CENTER);     //此处可以设置dialog显示的位置
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Leaves a 200-pixel margin; on a 1080-pixel-wide display the dialog is 880 pixels wide.
        lp.width = display.getWidth() - 200;                 //设置宽度
        dialog.getWindow().setAttributes(lp);

        mDialogImgYzm = (ImageView) inflate.findViewById(R.id.image_yzm);
        mDialogImgYzm.setOnClickListener(this);
        mDialogEdtYzm = (EditText) inflate.findViewById(R.id.edt_yzm);
        mBtnCancle = (Button) inflate.findViewById(R.id.btn_cancle);
        mBtnCancle.setOnClickListener(this);
        mBtnSubmit = (Button) inflate.findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        gson = new Gson();
    }

    @Override
    public void onNavigationIconClicked(View v) {

        finishCurrentActivity();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_xy:
                startActivity(new Intent(this, RegistAgreementActivity.class));
                break;
            case R.id.btn_yzm:
                // These are the same phone checks that register applies, so no code request is
                // sent for an empty or malformed number.
                if (TextUtils.isEmpty(mEdtPhone.getText().toString())) {
                    ToastUtil.showShort(this, "请输入手机号");
                } else if (!RegexUtils.isMobileSimple(mEdtPhone.getText().toString())) {
                    ToastUtil.showShort(this, "请输入正确的手机号");
                } else {
                    checkYzm();
                }


                break;
            case R.id.btn_next:
                KeyboardUtils.hideSoftInput(this);
                register();

                break;
            case R.id.tv_to_login:
                finishCurrentActivity();
                break;
            case R.id.image_yzm:
                // The current time in milliseconds is appended so that each reload uses a distinct
                // URL and fetches a fresh captcha image for the typed phone number.
                Glide.with(this)
                        .load("http://z.school.example/Captcha/getCaptcha?phone=" + mEdtPhone.getText().toString() + "&" + System.currentTimeMillis())
                        .into(mDialogImgYzm);
                break;
            case R.id.btn_cancle:
                dialog.dismiss();
                break;
            // This calls the same request as the code button, but without the phone checks first.
            case R.id.btn_submit:
                //获取短信验证码
                checkYzm();
                break;
            default:
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: agreement checkbox
     * (registration only), phone presence and format, SMS code, password rules, and confirmation.
     * Only when every check passes are the fields posted.
     */
    private void register() {
        if (type == 0) {
            if (!mCheckBox.isChecked()) {
                ToastUtil.showShort(this, "请同意用户服务协议");
                return;
            }
        }
        if (TextUtils.isEmpty(mEdtPhone.getText().toString())) {
            ToastUtil.showShort(this, "请输入手机号");
            return;
        } else if (!RegexUtils.isMobileSimple(mEdtPhone.getText().toString())) {
            ToastUtil.showShort(this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(mEdtYzm.getText().toString())) {
            ToastUtil.showShort(this, "请输入验证码");
            return;
        }
        String pass = mEdtPwd.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showShort(this, "请输入密码");
            return;
        } else if (pass.length() < 6 || pass.length() > 20) {
            ToastUtil.showShort(this, "请输入6-20位数字+字母组成的密码");
            return;
        } else if (!RegistActivity.isLetterDigit(pass)) {
            ToastUtil.showShort(this, "请输入6-20位数字+字母组成的密码");
            return;
        }
        if (TextUtils.isEmpty(mEdtPwdQr.getText().toString().trim())){
            ToastUtil.showShort(this, "请输入确认密码");
            return;
        }else if (!pass.equals(mEdtPwdQr.getText().toString())) {
            ToastUtil.showShort(this, "两次密码不一致，请重新输入");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("mobile",mEdtPhone.getText().toString().trim());
        map.put("password",mEdtPwd.getText().toString().trim());
        // The code is lowercased before sending, so the code the user typed is sent in lowercase
        // regardless of its case.
        map.put("code",mEdtYzm.getText().toString().toLowerCase().trim());
        map.put("time", MyTimeUtils.getTimestamp());
        String url = "";
        if (type == 0){             //注册
            url = "https://z.school.example/api/Login/register";
        }else {                     //找回密码
            url = "https://z.school.example/api/Login/reset";
        }
        HttpBaseUtil.postRequest(this,url, map, true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object object) {
                ResponseInfo<String> baseResponse = gson.fromJson(object.toString(),
                        new TypeToken<ResponseInfo<String>>() {
                        }.getType());
                // A response code of 1 means success: the user is sent to LoginActivity with a
                // mode-specific toast, and this screen closes.
                if (baseResponse != null && baseResponse.getCode() == 1) {
                    startActivity(new Intent(RegistActivity.this, LoginActivity.class));
                    if (type == 0){
                        ToastUtil.showShort(RegistActivity.this, "注册成功！");
                    }else {
                        ToastUtil.showShort(RegistActivity.this, "密码修改成功！");
                    }
                    finishCurrentActivity();
                } else if (baseResponse != null) {
                    ToastUtils.showShort(baseResponse.getMsg());
                }
            }

            @Override
            public void responseFaild(String errorinfo) {
                ToastUtils.showShort(errorinfo);
            }
        });
    }

    /**
     * Requests an SMS code for the phone as typed, tagged "register" or "reset" by mode. The
     * countdown starts only on code 1; otherwise the server message or the transport error is
     * shown.
     */
    private void checkYzm() {
        Map<String,String> map = new HashMap<>();
        map.put("mobile",mEdtPhone.getText().toString());
        if (type == 0){
            map.put("code_type","register");
        }else {
            map.put("code_type","reset");
        }
        HttpBaseUtil.postRequest(this, "http://z.school.example/api/Captcha/getCaptcha",map,true, new HttpBaseUtil.NetCallBackListener() {
            @Override
            public void responseSuccess(Object data) {
                ResponseInfo responseInfo = gson.fromJson(data.toString(),
                        new TypeToken<ResponseInfo<String>>() {
                        }.getType());
                if (responseInfo.getCode() == 1){
                    time.start();
                }else {
                    ToastUtil.showShort(RegistActivity.this,responseInfo.getMsg());
                }

            }

            @Override
            public void responseFaild(String errorinfo) {
                ToastUtil.showShort(RegistActivity.this,errorinfo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating the button after the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Returns true only if the string has at least one digit and at least one letter and consists
     * solely of ASCII letters and digits. For example, "abc123" passes, "abcdef" fails for lack of
     * a digit, and "abc12!" fails the regex.
     */
    public static boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(str.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) { //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        // Character.isLetter also accepts non-ASCII letters, so this pattern is what limits the
        // password to ASCII; an empty string fails here as well.
        String regex = "^[a-zA-Z0-9]+$";
        boolean isRight = isDigit && isLetter && str.matches(regex);
        return isRight;
    }

    /**
     * Inner class so that its callbacks can reach mBtnYzm and the activity's resources directly.
     * onTick greys out and disables the button, and onFinish restores the original label, color
     * and enabled state.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mBtnYzm.setText("获取验证码");
            mBtnYzm.setTextColor(getResources().getColor(R.color.theme_color));
            mBtnYzm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            mBtnYzm.setTextColor(getResources().getColor(R.color.gray));
            mBtnYzm.setEnabled(false);
            // Integer division truncates the remaining time, so 45500 ms left shows as 45.
            mBtnYzm.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }
}
