/*
 * Drives the account screens under Robolectric against the fake server from JobTest. Each test
 * checks what the user meets (toasts, the next screen) and also what the server's JSON tables and
 * the serialized user in SharedPreferences hold afterwards. Tests start from the login or welcome
 * screen. The helpers at the bottom bundle a tap with its expected toast, the SMS code request
 * with its countdown, the path to settings, and the two lookups of saved state.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.app.App;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;
import com.cytebex.hpzs.functions.login.activity.RegistActivity;
import com.cytebex.hpzs.functions.login.activity.RegistAgreementActivity;
import com.cytebex.hpzs.functions.login.activity.WelcomeActivity;
import com.cytebex.hpzs.functions.login.bean.UserInfo;
import com.cytebex.hpzs.functions.my.activity.SettingActivity;
import com.cytebex.hpzs.functions.my.activity.UpdatePwdActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends JobTest {

    // Log in: the copyright shows, the user is saved with its session, the phone is pre-filled next time.
    @Test
    public void logIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        assertTrue(Screens.idleUntil(() -> text(login, R.id.tv_sitename).contains("城东区教育信息中心 版权所有")));
        type(login, R.id.edit_username, "13800000001");
        type(login, R.id.edit_pwd, "abc123");
        click(login, R.id.btn_login);
        // The main screen only has to be reached, and it is closed so it does not remain for later
        // next() calls.
        next(MainActivity.class).finish();
        UserInfo user = savedUser();
        assertEquals("10001", user.getUserid());
        // The saved user must carry a non-empty password as well as the id and token.
        assertFalse(user.getPassWord().isEmpty());
        // The fake server maps each session token to a user id, so the saved token must be the key
        // bound to this account.
        assertEquals("10001", server.db().getAsJsonObject("sessions").get(user.getToken()).getAsString());
        // A fresh login screen fills in the phone of the last saved user.
        assertEquals("13800000001", text(start(LoginActivity.class), R.id.edit_username));
    }

    // Launch after a process restart: App reads the saved user and token back and the next request is accepted.
    @Test
    public void savedSessionIsSentAfterRestart() throws Exception {
        login("13800000001", "abc123").finish();
        String token = savedUser().getToken();
        // Running the application's onCreate again makes App read the saved user and token back,
        // as on a new launch.
        RuntimeEnvironment.getApplication().onCreate();
        start(WelcomeActivity.class);
        MainActivity main = next(MainActivity.class);
        assertTrue(Screens.idleUntil(() -> Screens.visibleTexts(main).contains("秋季入学网上报名即将开始")));
        assertEquals(token, App.getToken());
        // A single session shows the restarted app reused the saved token and did not log in
        // again.
        assertEquals(1, server.db().getAsJsonObject("sessions").size());
    }

    // Log in refusals: bad input is refused before any request; a wrong password shows the server's message.
    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The refusals come in the order the screen checks them: empty phone, then a ten-digit
        // phone, then a missing password.
        refused(login, R.id.btn_login, "请输入手机号");
        type(login, R.id.edit_username, "1380000000");
        refused(login, R.id.btn_login, "请输入正确的手机号");
        type(login, R.id.edit_username, "13800000001");
        refused(login, R.id.btn_login, "请输入密码");
        // No dialog has opened for the three refusals made on the screen itself.
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.edit_pwd, "abc124");
        refused(login, R.id.btn_login, "手机号或密码错误");
        // After the server refuses the password, no screen is started and the login screen stays
        // open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(0, server.db().getAsJsonObject("sessions").size());
    }

    // Register: SMS code and countdown, the agreement, the new account, back to login, the new account logs in.
    @Test
    public void register() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_regist);
        RegistActivity reg = next(RegistActivity.class);
        type(reg, R.id.edit_phone, "13900000009");
        askCode(reg);
        click(reg, R.id.tv_xy);
        RegistAgreementActivity agreement = next(RegistAgreementActivity.class);
        assertTrue(Screens.idleUntil(() -> text(agreement, R.id.tv_content).contains("平台仅将用户信息用于入学审核")));
        agreement.finish();
        // The agreement screen is only opened and closed, and it does not tick the checkbox, so
        // the test ticks it here.
        reg.findViewById(R.id.checkbox).performClick();
        // server.smsCode returns the code the fake server issued for this phone and the purpose
        // "register".
        type(reg, R.id.edit_yzm, server.smsCode("13900000009", "register"));
        type(reg, R.id.edit_pwd, "Pass1234");
        type(reg, R.id.edit_pwd_qr, "Pass1234");
        click(reg, R.id.btn_next);
        next(LoginActivity.class);
        expectToast("注册成功！");
        assertTrue(reg.isFinishing());
        // The new account row keeps the password that was typed at registration.
        assertEquals("Pass1234", account("13900000009").get("password").getAsString());
        // Logging in with the new account shows the registration is usable.
        login("13900000009", "Pass1234");
    }

    // Register refusals: each form check with its toast and no request, then the server's refusal of a wrong code.
    @Test
    public void registerRefusals() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_regist);
        RegistActivity reg = next(RegistActivity.class);
        type(reg, R.id.edit_phone, "13900000009");
        // The code has not been asked for yet, so each of these refusals comes from the form
        // itself. The order is: agreement, then code, then password rule, then a match between the
        // two passwords.
        refused(reg, R.id.btn_next, "请同意用户服务协议");
        reg.findViewById(R.id.checkbox).performClick();
        refused(reg, R.id.btn_next, "请输入验证码");
        type(reg, R.id.edit_yzm, "123456");
        type(reg, R.id.edit_pwd, "abc12");
        // "abc12" is five characters, one too short, and "abcdefgh" has no digit; both get the
        // same toast.
        refused(reg, R.id.btn_next, "请输入6-20位数字+字母组成的密码");
        type(reg, R.id.edit_pwd, "abcdefgh");
        refused(reg, R.id.btn_next, "请输入6-20位数字+字母组成的密码");
        type(reg, R.id.edit_pwd, "abc12345");
        type(reg, R.id.edit_pwd_qr, "abc12346");
        refused(reg, R.id.btn_next, "两次密码不一致，请重新输入");
        assertNull(ShadowDialog.getLatestDialog());
        type(reg, R.id.edit_pwd_qr, "abc12345");
        askCode(reg);
        // This yields a code sure to differ from the issued one: 111111 if the server issued
        // 000000, and 000000 otherwise.
        type(reg, R.id.edit_yzm, "000000".equals(server.smsCode("13900000009", "register")) ? "111111" : "000000");
        refused(reg, R.id.btn_next, "验证码错误或已失效");
        assertFalse(reg.isFinishing());
        // account() returns null here, so no user row was created by the refused request.
        assertNull(account("13900000009"));
    }

    // Forgotten password: the phone is carried over, a reset code, back to login; old password refused, new accepted.
    @Test
    public void resetForgottenPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_username, "13800000002");
        click(login, R.id.tv_forgotpwd);
        RegistActivity reg = next(RegistActivity.class);
        // The register screen is reused in reset mode, with its heading changed and the phone
        // carried over from the login screen.
        assertTrue(Screens.visibleTexts(reg).contains("找回密码"));
        assertEquals("13800000002", text(reg, R.id.edit_phone));
        askCode(reg);
        // The reset code is issued under the purpose "reset", not "register".
        type(reg, R.id.edit_yzm, server.smsCode("13800000002", "reset"));
        type(reg, R.id.edit_pwd, "New12345");
        type(reg, R.id.edit_pwd_qr, "New12345");
        click(reg, R.id.btn_next);
        LoginActivity back = next(LoginActivity.class);
        expectToast("密码修改成功！");
        type(back, R.id.edit_username, "13800000002");
        type(back, R.id.edit_pwd, "xyz789");
        // The old password must now fail while the new one succeeds.
        refused(back, R.id.btn_login, "手机号或密码错误");
        login("13800000002", "New12345");
    }

    // Change password: a wrong old password is refused by the server; then the saved user is cleared and the new one logs in.
    @Test
    public void changePassword() throws Exception {
        SettingActivity settings = settings("13800000002", "xyz789");
        click(settings, R.id.layout_update_pwd);
        UpdatePwdActivity update = next(UpdatePwdActivity.class);
        type(update, R.id.edit_old_pwd, "xyz788");
        type(update, R.id.edit_pwd, "Changed99");
        type(update, R.id.edit_pwd_qr, "Changed99");
        // The new passwords match, so this refusal comes from the server checking the old
        // password.
        refused(update, R.id.btn_next, "原密码错误");
        type(update, R.id.edit_old_pwd, "xyz789");
        click(update, R.id.btn_next);
        next(LoginActivity.class);
        expectToast("密码修改成功！");
        // After the change the saved user is removed, so the app asks for a fresh login.
        assertNull(savedUser());
        assertEquals("Changed99", account("13800000002").get("password").getAsString());
        login("13800000002", "Changed99");
    }

    // Log out: the saved user is cleared, LoginActivity opens, and the launcher opens it too.
    @Test
    public void logOut() throws Exception {
        SettingActivity settings = settings("13800000001", "abc123");
        click(settings, R.id.layout_out);
        next(LoginActivity.class);
        assertNull(savedUser());
        // With no saved user, the welcome screen leads to login and not to the main screen.
        start(WelcomeActivity.class);
        next(LoginActivity.class);
    }

    /**
     * Resetting ShadowToast first keeps expectToast from matching an earlier toast with the same
     * text.
     */
    private static void refused(Activity activity, int button, String toast) {
        ShadowToast.reset();
        click(activity, button);
        expectToast(toast);
    }

    /**
     * After the tap, the button label must become a count of seconds followed by "秒后重新发送", and the
     * button must be disabled so the code cannot be asked for twice.
     */
    private static void askCode(RegistActivity reg) {
        click(reg, R.id.btn_yzm);
        assertTrue(Screens.idleUntil(() -> text(reg, R.id.btn_yzm).matches("\\d+秒后重新发送")));
        assertFalse(reg.findViewById(R.id.btn_yzm).isEnabled());
    }

    /**
     * Logs in, opens tab 4 of the main screen, taps the settings row and returns the settings
     * screen that opened.
     */
    private static SettingActivity settings(String mobile, String password) throws Exception {
        MainActivity main = login(mobile, password);
        tab(main, 4).performClick();
        click(main, R.id.layout_setting);
        return next(SettingActivity.class);
    }

    /**
     * Reads the user serialized under SP_USER_INFO, and returns null once logout or a password
     * change has removed it.
     */
    private static UserInfo savedUser() {
        return (UserInfo) SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .restoreSerializable("SP_USER_INFO");
    }

    /**
     * Scans the server's users array for an exact mobile match and returns the first one. It
     * returns null when none is found, which the register refusal test relies on.
     */
    private JsonObject account(String mobile) {
        for (JsonElement user : server.db().getAsJsonArray("users")) {
            if (mobile.equals(user.getAsJsonObject().get("mobile").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
