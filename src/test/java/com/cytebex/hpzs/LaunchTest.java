/*
 * Checks where the welcome screen leads on launch. With nothing stored it goes to the login
 * screen. After a login has saved the user in shared preferences, it goes to the main screen with
 * its first page selected.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;
import com.cytebex.hpzs.functions.login.activity.WelcomeActivity;
import com.cytebex.hpzs.functions.login.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends JobTest {

    @Test
    public void freshInstallLeadsToLogin() throws Exception {
        start(WelcomeActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void savedUserLeadsToFirstTab() throws Exception {
        // The login saves the user under the "SP_USER_INFO" key. Finishing the main screen leaves
        // only that stored state for the next launch to find.
        login("13800000001", "abc123").finish();
        UserInfo saved = (UserInfo) SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .restoreSerializable("SP_USER_INFO");
        assertEquals("13800000001", saved.getMobile());

        // The same welcome screen now goes to the main screen because a user is stored.
        start(WelcomeActivity.class);
        MainActivity main = next(MainActivity.class);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
    }
}
