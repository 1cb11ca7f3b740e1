package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.iwgang.countdownview.CountdownView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.cytebex.hpzs.functions.main.activity.MiaoShaActivity;
import com.cytebex.hpzs.functions.main.bean.ApplyInfo;
import com.cytebex.hpzs.functions.my.activity.AddrActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SeckillMapTest extends JobTest {

    /**
     * Offsets are in seconds from now, as the record stores epoch seconds: seckill(-3600, 3600)
     * gives a window that opened an hour ago and closes in an hour.
     */
    private MiaoShaActivity seckill(long startIn, long endIn) {
        long now = System.currentTimeMillis() / 1000;
        // The record is changed before the screen starts, so the screen's first request already
        // reads the new window.
        JsonObject k = server.db().getAsJsonArray("seckills").get(0).getAsJsonObject();
        k.addProperty("start_time", now + startIn);
        k.addProperty("end_time", now + endIn);
        ApplyInfo info = new ApplyInfo();
        info.setId(1);
        MiaoShaActivity screen = start(MiaoShaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MiaoShaActivity.class).putExtra("ApplyInfo", info));
        // Three rows is the number of schools in the stub data; waiting for them means the
        // server's answer has arrived and been shown.
        assertTrue(Screens.idleUntil(() -> ((ListView) screen.findViewById(R.id.listView)).getCount() == 3));
        return screen;
    }

    private static AlertDialog scramble(MiaoShaActivity screen, int row) {
        ListView list = screen.findViewById(R.id.listView);
        // Passing the row as both position and id selects that school the way a tap on the row
        // would.
        list.performItemClick(list.getChildAt(row), row, row);
        // Clearing the shadow first means only a dialog raised by this click can end the wait
        // below; a dialog left over from an earlier call would otherwise satisfy it at once.
        ShadowAlertDialog.reset();
        click(screen, R.id.btn_miaosha);
        assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static LatLng marker(AddrActivity screen) throws Exception {
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        Field markers = BaiduMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        List<?> shown = (List<?>) markers.get(map);
        assertEquals(1, shown.size());
        Field position = shown.get(0).getClass().getDeclaredField("position");
        position.setAccessible(true);
        LatLng at = (LatLng) position.get(shown.get(0));
        assertEquals(at.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(at.longitude, map.getMapStatus().target.longitude, 1e-9);
        return at;
    }

    @Test
    public void pickedSchoolIsScrambledAndTheApplicationMoves() throws Exception {
        login("13800000001", "abc123").finish();
        MiaoShaActivity screen = seckill(-3600, 3600);
        // Order follows the view tree: the countdown label, the three schools, then the button.
        assertEquals(Arrays.asList("距离活动开始", "城东实验小学", "城西第二小学", "南湖小学", "立即抢位"),
                Screens.visibleTexts(screen));
        assertTrue(screen.findViewById(R.id.btn_miaosha).isEnabled());
        AlertDialog result = scramble(screen, 1);
        // Row 1 is the second school, so the message and the saved application both name it.
        assertEquals("抢位成功，已调整至城西第二小学", shadowOf(result).getMessage().toString());
        JsonObject application = server.db().getAsJsonArray("applications").get(0).getAsJsonObject();
        assertEquals("城西第二小学", application.get("apply_school_name").getAsString());
        ListView list = screen.findViewById(R.id.listView);
        // Row 0's object is kept so that a new object at that position proves the list was
        // reloaded after the dialog's positive button.
        Object shown = list.getItemAtPosition(0);
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.idleUntil(() -> list.getCount() == 3 && list.getItemAtPosition(0) != shown));
    }

    @Test
    public void refusalsAreShown() throws Exception {
        login("13800000001", "abc123").finish();
        MiaoShaActivity screen = seckill(-3600, 3600);
        click(screen, R.id.btn_miaosha);
        // Pressing with no row picked only raises a toast; row 2's refusal must leave the
        // application on its old school.
        expectToast("请优先选择学校！");
        assertEquals("该学校名额已满", shadowOf(scramble(screen, 2)).getMessage().toString());
        assertEquals("城东第一小学", server.db().getAsJsonArray("applications").get(0).getAsJsonObject()
                .get("apply_school_name").getAsString());
    }

    @Test
    public void buttonFollowsTheSeckillWindow() throws Exception {
        login("13800000001", "abc123").finish();
        Button ended = seckill(-7200, -3600).findViewById(R.id.btn_miaosha);
        assertEquals("活动已结束", ended.getText().toString());
        assertFalse(ended.isEnabled());

        // Starting 3 s ahead disables the button and runs the countdown; idleUntil keeps the
        // looper in step with the real clock for up to 10 s, long enough for it to reach zero.
        MiaoShaActivity early = seckill(3, 3600);
        Button button = early.findViewById(R.id.btn_miaosha);
        assertFalse(button.isEnabled());
        assertTrue(((CountdownView) early.findViewById(R.id.cv_countdownView)).getRemainTime() > 0);
        assertTrue(Screens.idleUntil(button::isEnabled));
        assertEquals("立即抢位", button.getText().toString());
    }

    @Test
    public void mapMarksTheGivenPointAndMovesTheMarkerToATap() throws Exception {
        AddrActivity screen = start(AddrActivity.class);
        LatLng given = marker(screen);
        assertEquals(32.050583, given.latitude, 1e-9);
        assertEquals(112.142043, given.longitude, 1e-9);
        View surface = ((MapView) screen.findViewById(R.id.bmapView)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The tap lands 60 px right of and 40 px below the centre, so the moved marker must lie
        // east (larger longitude) and south (smaller latitude) of the given point.
        float x = surface.getWidth() / 2f + 60, y = surface.getHeight() / 2f + 40;
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        LatLng tapped = marker(screen);
        assertTrue(tapped.longitude > given.longitude && tapped.latitude < given.latitude);
    }
}
