/*
 * Robolectric tests that drive the consultation (咨询), my-list (我的吐槽), feedback (意见反馈) and
 * picture-viewer screens the way a user would, against the in-process stub server that JobTest
 * starts fresh for each test. Photos are added by answering the camera or gallery request with a
 * generated JPEG. Each test then checks both what the screens show and the rows in the server's
 * guestbook, suggestions and hashes tables. Each test depends on the server's seed data, for
 * example two guestbook rows before any submit.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.functions.main.activity.ConsultationAddActivity;
import com.cytebex.hpzs.functions.main.activity.ConsultationListActivity;
import com.cytebex.hpzs.functions.my.activity.HouseInfoActivity;
import com.cytebex.hpzs.functions.my.activity.HouseListActivity;
import com.cytebex.hpzs.functions.my.activity.SettingActivity;
import com.cytebex.hpzs.functions.my.activity.SuggestActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

public class ConsultationTest extends JobTest {

    /**
     * Position 0 of the photo grid opens the picker and any photos follow it, so the grid starts
     * with one cell. After three photos it holds four cells, and the photo paths sit at positions
     * 1 onward. choice 0 answers a camera request and any other value answers a gallery pick,
     * using a generated picture of the given colour.
     */
    private static void addPhoto(Activity screen, int choice, int color) throws Exception {
        GridView grid = screen.findViewById(R.id.gridview);
        int count = grid.getAdapter().getCount();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[相机拍照, 相册中选择]", Arrays.toString(sheet.getItems()));
        sheet.clickOnItem(choice);
        if (choice == 0) {
            answerCamera(screen, picture(color));
        } else {
            answerGallery(screen, picture(color));
        }
        // The result is handled through the looper, so the new cell is polled for rather than
        // counted straight after the answer.
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getCount() == count + 1));
    }

    /**
     * The toolbar's first menu item: 我的吐槽 on the consultation form and 提交 on the feedback form.
     */
    private static MenuItem menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().getItem(0);
    }

    /**
     * A pager with no attached pages gives false, so idleUntil keeps waiting instead of passing on
     * an empty pager.
     */
    private static boolean shows(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!showsLoadedPicture(pager.getChildAt(i).findViewById(R.id.iv_main_pic))) {
                return false;
            }
        }
        return pager.getChildCount() > 0;
    }

    private static JsonArray rows(JsonObject db, String name) {
        return db.getAsJsonArray(name);
    }

    // 首页 咨询: three photos (camera, gallery), a fourth refused, one removed, one viewed, saved, listed
    @Test
    public void consultationWithPhotosIsSavedAndListed() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        click(main, R.id.layout_zx);
        ConsultationAddActivity add = next(ConsultationAddActivity.class);
        addPhoto(add, 0, Color.RED);
        addPhoto(add, 1, Color.GREEN);
        addPhoto(add, 1, Color.BLUE);
        GridView grid = add.findViewById(R.id.gridview);
        // With three photos (four cells), tapping the picker cell is refused with a toast and no
        // sheet.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        expectToast("最多上传三张图片");

        // Long-pressing position 2 removes the second photo (green), so the cell count drops from
        // 4 to 3.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除该图片吗？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getCount() == 3));
        // After the removal, position 1 holds the camera photo and position 2 the last gallery
        // photo; the saved attachment must list them in that order.
        String first = (String) grid.getAdapter().getItem(1);
        String kept = (String) grid.getAdapter().getItem(2);

        // Grid position 1 opens viewer page 0, because the picker cell shifts photo positions by
        // one.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PicViewerActivity viewer = next(PicViewerActivity.class);
        ViewPager pager = viewer.findViewById(R.id.pic_viewer_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Screens.idleUntil(() -> shows(pager)));

        // The form stays alive beneath the viewer, so it can still be filled and submitted.
        type(add, R.id.et_title, "学区怎么划分？");
        type(add, R.id.et_content, "我家在城东区，想知道对口学校。");
        click(add, R.id.btn_submit);
        expectToast("提交成功！");
        ConsultationListActivity list = next(ConsultationListActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // Three rows are expected: the two seeded entries plus the new one.
        assertTrue(Screens.idleUntil(() -> lv.getAdapter().getCount() == 3 && lv.getChildCount() > 0));
        assertTrue(Screens.visibleTexts(list).containsAll(Arrays.asList(
                "我的吐槽", "标题：学区怎么划分？", "我家在城东区，想知道对口学校。")));
        // The first row is the new entry, which shows the two kept photos.
        assertEquals(2, ((GridView) lv.getChildAt(0).findViewById(R.id.gridview)).getAdapter().getCount());

        // Index 2 is the row appended after the two seeded ones.
        JsonObject saved = rows(server.db(), "guestbook").get(2).getAsJsonObject();
        assertEquals("学区怎么划分？", saved.get("title").getAsString());
        // Attachments are stored as the grid's item strings joined by a comma.
        assertEquals(first + "," + kept, saved.get("attachment").getAsString());
        assertTrue(rows(server.db(), "hashes").get(0).getAsJsonObject().get("used").getAsBoolean());
    }

    // 我的吐槽 menu item: the list shows the seeded staff reply
    @Test
    public void myListShowsStaffReply() throws Exception {
        login("13800000001", "abc123");
        ConsultationAddActivity add = start(ConsultationAddActivity.class);
        assertEquals("我的吐槽", menu(add).getTitle().toString());
        add.onOptionsItemSelected(menu(add));
        ConsultationListActivity list = next(ConsultationListActivity.class);
        ListView lv = list.findViewById(R.id.listView);
        // Only the two seeded entries exist, and row 1 carries the staff reply.
        assertTrue(Screens.idleUntil(() -> lv.getAdapter().getCount() == 2));
        // The row's view is built straight from the adapter, so the check does not depend on that
        // row being laid out on screen.
        View replied = lv.getAdapter().getView(1, null, lv);
        assertEquals("标题：户口和房产不在同一个区怎么办？", ((TextView) replied.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("回复：按房产所在学区报名，户口所在区不影响申请。",
                ((TextView) replied.findViewById(R.id.tv_answer)).getText().toString());
    }

    // 我的 → 设置 → 意见反馈 with two photos, the first viewed, signed upload and save, the screen closes
    @Test
    public void feedbackWithPhotosIsSaved() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        // Tab 4 is 我的.
        tab(main, 4).performClick();
        click(main, R.id.layout_setting);
        click(next(SettingActivity.class), R.id.layout_suggest);
        SuggestActivity suggest = next(SuggestActivity.class);
        addPhoto(suggest, 0, Color.RED);
        addPhoto(suggest, 1, Color.GREEN);
        GridView grid = suggest.findViewById(R.id.gridview);
        // The expected attachment is captured from the grid before the submit.
        String photos = grid.getAdapter().getItem(1) + "," + grid.getAdapter().getItem(2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Tapping position 1 opens page 0, again offset by the picker cell.
        assertEquals(0, ((ViewPager) next(PicViewerActivity.class).findViewById(R.id.pic_viewer_pager)).getCurrentItem());

        type(suggest, R.id.et_content, "希望增加学校地图。");
        assertEquals("提交", menu(suggest).getTitle().toString());
        suggest.onOptionsItemSelected(menu(suggest));
        expectToast("提交成功！");
        // A successful feedback submit closes the screen.
        assertTrue(suggest.isFinishing());
        JsonObject saved = rows(server.db(), "suggestions").get(0).getAsJsonObject();
        // The row is stored under user id 10001 for this login.
        assertEquals("10001", saved.get("userid").getAsString());
        assertEquals("希望增加学校地图。", saved.get("content").getAsString());
        assertEquals(photos, saved.get("attachment").getAsString());
    }

    // a house's detail: the viewer opens on the tapped photo, loads it from the server, swipes to the other
    @Test
    public void viewerPagesThroughHousePhotos() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        tab(main, 4).performClick();
        click(main, R.id.layout_fcxx);
        HouseListActivity houses = next(HouseListActivity.class);
        ListView lv = houses.findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> lv.getChildCount() > 0));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        HouseInfoActivity info = next(HouseInfoActivity.class);
        GridView grid = info.findViewById(R.id.gridview);
        // The house grid has no picker cell, so position 1 opens page 1 of 2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        PicViewerActivity viewer = next(PicViewerActivity.class);
        assertTrue(Screens.visibleTexts(viewer).contains("图片查看"));
        ViewPager pager = viewer.findViewById(R.id.pic_viewer_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Screens.idleUntil(() -> shows(pager)));
        // Simulates a swipe as 11 touch events 10 ms apart at mid-height, moving x from 20 to 270
        // (20 + 25 × 10). Dragging to the right turns the pager back from page 1 to page 0.
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 20 + 25 * i, y, 0));
        }
        assertTrue(Screens.idleUntil(() -> pager.getCurrentItem() == 0));
    }

    // the viewer closed: its picture's loading animation has stopped with it (frames follow the clock, as on a device)
    @Test
    public void closedViewerStopsItsPictureAnimation() {
        // With the choreographer paused, frames come only as the clock is advanced, so an
        // animation that is still running would keep changing the drawable.
        ShadowChoreographer.setPaused(true);
        // The viewer is given a one-entry list and is built directly, without logging in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicViewerActivity.class)
                .putExtra("list", new ArrayList<>(Arrays.asList("code")));
        ActivityController<PicViewerActivity> viewer = Robolectric.buildActivity(PicViewerActivity.class, intent).setup();
        assertTrue(Screens.idleUntil(() -> viewer.get().findViewById(R.id.iv_main_pic) != null));
        ImageView picture = viewer.get().findViewById(R.id.iv_main_pic);
        // The activity is taken through pause, stop and destroy before its image view is reused.
        viewer.pause().stop().destroy();
        // A fresh drawable is placed on the destroyed viewer's image view and its level recorded.
        // If the level is unchanged after 300 ms of frames, nothing left over from the viewer
        // still animates that view.
        Drawable d = new ColorDrawable(Color.GRAY);
        picture.setImageDrawable(d);
        int level = d.getLevel();
        Screens.idleFor(300);
        assertEquals(level, d.getLevel());
    }

    // empty title, text and feedback refused; a server refusal (lost session) is shown; nothing saved
    @Test
    public void emptyFormsAndRefusedSessionAreShown() throws Exception {
        login("13800000001", "abc123");
        ConsultationAddActivity add = start(ConsultationAddActivity.class);
        // An empty title is rejected first, before any server call.
        click(add, R.id.btn_submit);
        expectToast("请输入问题标题");
        type(add, R.id.et_title, "学区怎么划分？");
        // With a title but no content, the content check fires next.
        click(add, R.id.btn_submit);
        expectToast("请输入问题内容");

        SuggestActivity suggest = start(SuggestActivity.class);
        // Feedback with empty content is rejected through the submit menu item.
        suggest.onOptionsItemSelected(menu(suggest));
        expectToast("请输入意见建议");

        // Clearing every session makes the server refuse the next request as a lost login.
        server.db().getAsJsonObject("sessions").entrySet().clear();
        type(add, R.id.et_content, "我家在城东区，想知道对口学校。");
        click(add, R.id.btn_submit);
        expectToast("登录已失效，请重新登录");
        // The guestbook still holds only its two seeded rows and no feedback was stored.
        assertEquals(2, rows(server.db(), "guestbook").size());
        assertEquals(0, rows(server.db(), "suggestions").size());
    }
}
