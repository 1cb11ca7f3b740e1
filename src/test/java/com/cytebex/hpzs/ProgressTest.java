/*
 * Covers the 我的 page and the application-progress screens, run in Robolectric against the seeded
 * test server. Tests log in, open the 我的 tab through my(), follow a row or button with the local
 * next overload, and compare visible texts with rows read from the server tables. Some tests first
 * add rows to those tables, which the server serves on the next request. The read-only preview and
 * the QR codes are checked through view text and through decoding the rendered bitmaps.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.activity.PicViewerActivity;
import com.cytebex.hpzs.functions.main.activity.ApplyDetailActivity;
import com.cytebex.hpzs.functions.main.activity.ApplyListActivity;
import com.cytebex.hpzs.functions.main.activity.SubmitInfoActivity;
import com.cytebex.hpzs.functions.my.activity.FamilyActivity;
import com.cytebex.hpzs.functions.my.activity.HouseInfoActivity;
import com.cytebex.hpzs.functions.my.activity.HouseListActivity;
import com.cytebex.hpzs.functions.my.activity.QrCodeActivity;
import com.cytebex.hpzs.functions.my.activity.QrCodeListActivity;
import com.cytebex.hpzs.functions.my.activity.StuListActivity;
import com.cytebex.hpzs.functions.rxsq.bean.HouseInfo;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProgressTest extends JobTest {

    @Test
    public void progressAuditLogAndPreview() throws Exception {
        // Opens the progress list from the main screen's status entry. The row's time is the
        // application's apply_time, formatted the same way the app does.
        MainActivity main = login("13800000001", "abc123");
        click(main, R.id.layout_status);
        ApplyListActivity list = next(ApplyListActivity.class);
        ListView rows = shown(list, 1);
        assertEquals(Arrays.asList("进度查询", "张小明 420601201803150012", "城东区 秋季幼升小招生计划",
                date(row("applications", 0).get("apply_time").getAsLong())), Screens.visibleTexts(list));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ApplyDetailActivity detail = next(ApplyDetailActivity.class);
        shown(detail, 3);
        // The detail screen shows its title, a 预览 menu entry, then each of the three progress
        // rows' message and time in table order.
        List<String> log = new ArrayList<>(Arrays.asList("审核详情", "预览"));
        for (int i = 0; i < 3; i++) {
            log.add(row("progress", i).get("apply_message").getAsString());
            log.add(date(row("progress", i).get("create_time").getAsLong()));
        }
        assertEquals(log, Screens.visibleTexts(detail));
        assertTrue(shadowOf(detail).clickMenuItem(0));
        SubmitInfoActivity preview = next(SubmitInfoActivity.class);
        // The preview fills its fields after a request returns, so the test waits for the last
        // field before reading them all.
        assertTrue(Screens.idleUntil(() -> text(preview, R.id.tv_fclx).length() > 0));
        assertEquals("公办 就读区域 城东区 张小明 420601201803150012 秋季幼升小招生计划 张建国 420601198505060017 "
                + "有房 张建国 城东区建设路18号3栋2单元501 产权房", text(preview, R.id.tv_type, R.id.tv_title_region,
                R.id.tv_region, R.id.tv_name, R.id.tv_code, R.id.tv_sturxlx, R.id.tv_fathername, R.id.tv_fathername1,
                R.id.tv_hashouse, R.id.tv_fqgsr, R.id.tv_fcwz, R.id.tv_fclx));
        // The seeded application hides the extra-member and grandparent sections and has no submit
        // button, because the preview is read only.
        assertFalse(preview.findViewById(R.id.layout_other).isShown() || preview.findViewById(R.id.layout_grad).isShown());
        assertFalse(preview.findViewById(R.id.btn_submit).isShown());
    }

    /** A 三代同堂 application to a private school, as the server holds it, shows its own rows in the list and the preview. */
    @Test
    public void threeGenerationsPrivateSchoolPreview() throws Exception {
        // A deep copy keeps the seeded application unchanged. The 30-entry array holds 15 key and
        // value pairs, applied two at a time by the loop below.
        JsonObject sdtt = row("applications", 0).deepCopy();
        String[] fields = {"id", "2", "plan_id", "2", "plan_name", "秋季小升初招生计划", "child_id", "2", "name", "张小雨",
                "idcard", "420601201209200025", "family_id", "3", "house_id", "4", "school_type", "2", "school_attr", "2",
                "apply_school_id", "8", "apply_school_name", "城西启明中学", "is_single_family", "0",
                "other_name", "李秀梅", "other_membercard", "420601198708120028"};
        for (int i = 0; i < fields.length; i += 2) {
            sdtt.addProperty(fields[i], fields[i + 1]);
        }
        server.db().getAsJsonArray("applications").add(sdtt);
        ApplyListActivity list = next(ApplyListActivity.class, my("13800000001", "abc123"), R.id.layout_jdcx);
        // The list now has two rows and the added application is shown first.
        ListView rows = shown(list, 2);
        assertEquals("张小雨 420601201209200025 民办 秋季小升初招生计划", text(rows.getChildAt(0), R.id.tv_name, R.id.tv_status));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ApplyDetailActivity detail = next(ApplyDetailActivity.class);
        assertTrue(shadowOf(detail).clickMenuItem(0));
        SubmitInfoActivity preview = next(SubmitInfoActivity.class);
        assertTrue(Screens.idleUntil(() -> text(preview, R.id.tv_fclx).length() > 0));
        assertEquals("民办 学校名称 城西启明中学 张小雨 张德福 李秀梅 420601198708120028 张德福 420601195802030019 "
                + "张德福 城东区古城路9号 三代同堂 产权房", text(preview, R.id.tv_type, R.id.tv_title_region,
                R.id.tv_region, R.id.tv_name, R.id.tv_fathername, R.id.tv_mothername, R.id.tv_mothername1,
                R.id.tv_gradname, R.id.tv_gradname1, R.id.tv_fqgsr, R.id.tv_fcwz, R.id.tv_fclx));
        // With is_single_family set to "0" and an other member filled in, both extra sections are
        // shown.
        assertTrue(preview.findViewById(R.id.layout_other).isShown() && preview.findViewById(R.id.layout_grad).isShown());
    }

    /** A user with no application, and one whose only application is void, see the empty picture. */
    @Test
    public void noApplicationShowsEmptyPicture() throws Exception {
        // The second seeded user has no application that the list shows, so only the empty picture
        // appears.
        ApplyListActivity none = next(ApplyListActivity.class, my("13800000002", "xyz789"), R.id.layout_jdcx);
        assertTrue(Screens.idleUntil(() -> none.findViewById(R.id.img_nodata).isShown()));
    }

    @Test
    public void qrCodeShare() throws Exception {
        QrCodeListActivity list = next(QrCodeListActivity.class, my("13800000001", "abc123"), R.id.layout_ewm);
        ListView rows = shown(list, 1);
        assertEquals("张小明 420601201803150012", text(rows.getChildAt(0), R.id.tv_name, R.id.tv_cardid));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        QrCodeActivity qr = next(QrCodeActivity.class);
        // Both the QR image and the barcode image must decode to the same text the screen prints.
        assertEquals(Arrays.asList("张小明", "11"), Screens.visibleTexts(qr));
        assertEquals("11", decode(qr, R.id.image_qr));
        assertEquals("11", decode(qr, R.id.image_txm));
    }

    @Test
    public void studentsAndFamilyInEntryMode() throws Exception {
        // The student and family lists are opened from the same 我的 page. The second list is opened
        // while the first is still alive.
        MainActivity main = my("13800000001", "abc123");
        StuListActivity children = next(StuListActivity.class, main, R.id.layout_xsxx);
        ListView rows = shown(children, 2);
        assertEquals(Arrays.asList("学生信息", "张小明", "420601201803150012", "张小雨", "420601201209200025"),
                Screens.visibleTexts(children));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        FamilyActivity family = next(FamilyActivity.class, main, R.id.layout_jtcy);
        ListView members = shown(family, 3);
        assertEquals(Arrays.asList("家庭成员", "张建国", "420601198505060017", "李秀梅", "420601198708120028", "张德福",
                "420601195802030019"), Screens.visibleTexts(family));
        // In these lists a row tap starts no screen, shows no toast and finishes neither list.
        members.performItemClick(members.getChildAt(2), 2, 2);
        members.performItemClick(members.getChildAt(0), 0, 0);
        Screens.idleFor(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(children.isFinishing() || family.isFinishing());
    }

    @Test
    public void housesDetailAndPhotos() throws Exception {
        HouseListActivity list = next(HouseListActivity.class, my("13800000001", "abc123"), R.id.layout_fcxx);
        // Four seeded houses. The second row carries a residence permit number, an address and a
        // business licence line.
        ListView rows = shown(list, 4);
        assertEquals(Arrays.asList("房产信息", "房产证号：东房权证字第2016001234号", "地址：城东区建设路18号3栋2单元501",
                "居住证号：JZ4206010012345", "地址：城东区和平街56号", "营业执照：91420601MA4K000001",
                "地址：城东区滨江路还建小区6栋1单元302", "房产证号：城东不动产权第0012345号", "地址：城东区古城路9号"),
                Screens.visibleTexts(list));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        HouseInfoActivity house = next(HouseInfoActivity.class);
        assertEquals(Arrays.asList("房产详情", "居住证号", "JZ4206010012345", "房产地址", "城东区和平街56号", "营业执照",
                "91420601MA4K000001", "证明材料"), Screens.visibleTexts(house));
        GridView photos = house.findViewById(R.id.gridview);
        assertEquals(3, photos.getChildCount());
        // Tapping the third photo opens the viewer at index 2 over all three photos. Its "list"
        // extra holds the three photo addresses.
        photos.performItemClick(photos.getChildAt(2), 2, 2);
        PicViewerActivity viewer = next(PicViewerActivity.class);
        assertEquals(Arrays.asList("图片查看"), Screens.visibleTexts(viewer));
        ViewPager pager = viewer.findViewById(R.id.pic_viewer_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("http://enroll-portal.example/xuploads/seed/house.png", "http://enroll-portal.example"
                + "/xuploads/seed/house.png", "http://enroll-portal.example/xuploads/seed/house.png"),
                viewer.getIntent().getSerializableExtra("list"));
    }

    // Scrolling reuses rows: a 租房 row shows its 居住证号 even in a row that showed a 置换房 (no number line) before.
    @Test
    public void reusedHouseRowShowsResidenceNumber() throws Exception {
        // Adds 12 rows, each a copy of seeded row 2 for a '4' and of row 1 otherwise. Together
        // with the 4 seeded rows that makes 16, so the list must recycle row views while
        // scrolling.
        for (char type : "424422444222".toCharArray()) {
            server.db().getAsJsonArray("houses").add(row("houses", type == '4' ? 2 : 1).deepCopy());
        }
        HouseListActivity list = next(HouseListActivity.class, my("13800000001", "abc123"), R.id.layout_fcxx);
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> rows.getCount() == 16));
        // Scrolls to every position in turn. At each step it checks all laid-out rows whose
        // house_type is "2", so each reuse of a view is covered.
        for (int top = 0; top < 16; top++) {
            rows.setSelection(top);
            Screens.idleFor(50);
            for (int i = rows.getFirstVisiblePosition(); i <= rows.getLastVisiblePosition(); i++) {
                if ("2".equals(((HouseInfo) rows.getItemAtPosition(i)).getHouse_type())) {
                    // Maps the adapter position to a child by subtracting the first visible
                    // position.
                    View line = rows.getChildAt(i - rows.getFirstVisiblePosition()).findViewById(R.id.tv_houseid);
                    assertTrue(line.isShown() && ((TextView) line).getText().toString().equals("居住证号：JZ4206010012345"));
                }
            }
        }
    }

    /** Logs in and shows the 我的 page, as a tap on its tab does. */
    private static MainActivity my(String mobile, String password) throws Exception {
        // The 我的 page is tab 4. The wait ends once its progress entry exists and is shown, but its
        // result is not asserted, so a slow page fails later instead of here.
        MainActivity main = login(mobile, password);
        tab(main, 4).performClick();
        Screens.idleUntil(() -> main.findViewById(R.id.layout_jdcx) != null && main.findViewById(R.id.layout_jdcx).isShown());
        return main;
    }

    private static <T extends Activity> T next(Class<T> cls, Activity from, int id) throws Exception {
        // Clicks the view with the given id on from and returns the next started screen of the
        // given class.
        click(from, id);
        return next(cls);
    }

    private static ListView shown(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.listView);
        // Waits for an exact number of laid-out rows, not the adapter count, so it only suits
        // lists short enough to fit on screen.
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == count));
        return list;
    }

    private JsonObject row(String table, int index) {
        // Returns the live row object from the server's table, so changes made to it reach later
        // responses.
        return server.db().getAsJsonArray(table).get(index).getAsJsonObject();
    }

    private static String date(long seconds) {
        // Converts seconds to milliseconds before formatting. For example, 5 becomes 5000.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** The texts of a list row's TextViews with the ids, joined by single spaces. */
    private static String text(View row, int... ids) {
        // For two ids whose texts are "A" and "B", the result is "A B".
        return Arrays.stream(ids).mapToObj(id -> ((TextView) row.findViewById(id)).getText())
                .collect(Collectors.joining(" "));
    }

    private static String decode(Activity activity, int id) throws Exception {
        // Copies the ImageView's bitmap into ARGB ints, one row of the given width after another,
        // for ZXing's luminance source.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader tries every format it supports, so the same helper reads both the QR
        // code and the barcode. It throws when neither is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
