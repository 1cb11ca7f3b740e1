package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A job's test: the backend replacement runs in-process and the app is pointed at it; the test acts as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("hpzs.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("hpzs.server");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + view, view.performClick());
    }

    /** Waits until the screen has asked for another activity, checks its class and starts it. */
    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        assertTrue("no activity started", Screens.idleUntil(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = Screens.nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Screens.launch(intent);
    }

    /** Waits until the latest toast reads the given text. */
    protected static void expectToast(String text) {
        Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the login screen, as a user would, and returns the main screen. */
    protected static MainActivity login(String mobile, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_username, mobile);
        type(login, R.id.edit_pwd, password);
        click(login, R.id.btn_login);
        return next(MainActivity.class);
    }
}
