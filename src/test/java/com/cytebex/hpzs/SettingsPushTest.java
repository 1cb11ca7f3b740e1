package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.util.SharedPreferencesUtil;
import com.cytebex.hpzs.functions.login.activity.WelcomeActivity;
import com.cytebex.hpzs.functions.my.activity.AboutUsActivity;
import com.cytebex.hpzs.functions.my.activity.SettingActivity;
import com.cytebex.hpzs.jpush.NotificationDialog;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

public class SettingsPushTest extends JobTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Touch events go through the view's own touch handling, as a finger would, instead of calling
     * performClick directly.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idleFor(1000);
    }

    private ShadowNotificationManager notifications(String message) {
        // The category must be the app's package name; the extra is an empty JSON object.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", message).putExtra("cn.jpush.android.EXTRA", "{}"));
        // Running the main looper delivers the broadcast to its receivers before the notification
        // manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushSwitchSavesTheChoiceAndTheLauncherKeepsPushStopped() throws Exception {
        // Resuming first keeps an earlier test's stopped flag from leaking in, so the switch
        // starts checked.
        JPushInterface.resumePush(app);
        MainActivity main = login("13800000001", "abc123");
        ArrayList<View> tabs = new ArrayList<>();
        // The tab is found by its label; the label itself may not take clicks, so the loop climbs
        // the parents to the first clickable view.
        main.findViewById(R.id.main_tabbar).findViewsWithText(tabs, "我的", View.FIND_VIEWS_WITH_TEXT);
        View tab = tabs.get(0);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        click(main, R.id.layout_setting);
        SettingActivity settings = next(SettingActivity.class);
        assertTrue(Screens.visibleTexts(settings).contains("昵称：13800000001"));
        SwitchButton on = settings.findViewById(R.id.switchButton);
        assertTrue(on.isChecked());
        touch(on);
        assertFalse(on.isChecked());
        // The default of -1 tells a missing preference apart from a saved 0 (off) or 1 (on).
        assertEquals(0, SharedPreferencesUtil.getInt(app, "push", -1));
        assertTrue(JPushInterface.isPushStopped(app));

        JPushInterface.resumePush(app); // the next start of the app: its push service runs again
        // Going from the launcher to the main screen must stop push again because of the saved 0,
        // even though it was resumed just before.
        start(WelcomeActivity.class);
        next(MainActivity.class);
        assertTrue(JPushInterface.isPushStopped(app));
        SwitchButton off = start(SettingActivity.class).findViewById(R.id.switchButton);
        assertFalse(off.isChecked());
        touch(off);
        assertEquals(1, SharedPreferencesUtil.getInt(app, "push", -1));
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void aboutUsShowsTheServersText() throws Exception {
        login("13800000001", "abc123").finish();
        click(start(SettingActivity.class), R.id.layout_about_us);
        AboutUsActivity about = next(AboutUsActivity.class);
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.webView));
        // The page text comes from the server, so the test waits until the WebView has been given
        // data.
        assertTrue(Screens.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("入学服务平台为家长提供网上报名、进度查询和政策咨询服务。"));
        assertTrue(Screens.visibleTexts(about).contains("关于我们"));
    }

    @Test
    public void openedNotificationOpensTheMainScreen() throws Exception {
        // Opening a notification must start the main screen whatever its text.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.ALERT", "您有一条通知，请注意查收！"));
        next(MainActivity.class);
    }

    @Test
    public void customMessageIsNotifiedAndOpensTheDialog() throws Exception {
        // A JSON message with type, id, title and content gives exactly one notification carrying
        // that title and content.
        ShadowNotificationManager posted = notifications(
                "{\"type\":\"OaNoticeRead\",\"id\":\"7\",\"title\":\"报名提醒\",\"content\":\"请在周五前提交材料\"}");
        assertEquals(1, posted.size());
        Notification n = posted.getAllNotifications().get(0);
        assertEquals("报名提醒", shadowOf(n).getContentTitle());
        assertEquals("请在周五前提交材料", shadowOf(n).getContentText());
        // The notification's PendingIntent is opened by launching the intent it saved, as the
        // system would on a tap.
        Activity dialog = Screens.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(dialog instanceof NotificationDialog);
        assertEquals(Arrays.asList("报名提醒", "请在周五前提交材料"), Screens.visibleTexts(dialog));
        // A touch anywhere on the dialog's window finishes it.
        touch(dialog.getWindow().getDecorView());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void messageThatIsNotJsonPostsNothing() {
        // Text that does not parse as JSON must post no notification.
        assertEquals(0, notifications("报名提醒：请在周五前提交材料").size());
    }
}
