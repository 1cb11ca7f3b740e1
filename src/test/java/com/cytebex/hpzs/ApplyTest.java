/*
 * Runs the main application path: the plans tab, the letter, the district choice, the student and
 * parent imports, the house kind and house screens, and submission. Along the way it checks screen
 * texts, button states and the rows the fake server stores. window rewrites a plan's sign-up times
 * relative to now and returns the date range the screen should show, so enabling can be tested
 * against today. toHouseType and submit walk the shared start and end of the path. The local pick
 * and row match a row when any text in its view contains the given text.
 */
package com.cytebex.hpzs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.cytebex.hpzs.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.functions.main.activity.*;
import com.cytebex.hpzs.functions.my.activity.*;
import com.cytebex.hpzs.functions.rxsq.activity.*;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends JobTest {

    // Windows, buttons by the server's time, an early tap, dialogs, the letter.
    @Test
    public void plans() throws Exception {
        // The windows are written before login so the plans fetched later carry them: plan 1
        // public ended two days ago, plan 1 private is open, plan 2 public is open, and plan 2
        // private starts in two days. This gives the "false true true false" below.
        String windows = window(1, "public", -20, -2) + " " + window(1, "private", -5, 25) + " "
                + window(2, "public", -10, 20) + " " + window(2, "private", 2, 30);
        MainActivity main = login("13800000001", "abc123");
        tab(main, 1).performClick();
        // Before the plans arrive this button is already enabled, and tapping it early gives the
        // "no plan" toast.
        assertEquals("true", enabled(main, btn_xsc_gb));
        click(main, btn_xsc_gb);
        expectToast("暂无招生计划");
        assertTrue(Screens.idleUntil(() -> !text(main, tv_xsc_time).equals("暂无时间")));
        assertEquals(windows, text(main, tv_ysx_time, tv_ysx_time_private, tv_xsc_time, tv_xsc_time_private));
        assertEquals("false true true false", enabled(main, btn_ysx_gb, btn_ysx_mb, btn_xsc_gb, btn_xsc_mb));
        click(main, btn_ysx_mb);
        // The negative button closes the private warning, and no screen starts.
        assertTrue(dialog(BUTTON_NEGATIVE).startsWith("请慎重选报民办学校"));
        assertNull(Screens.nextStarted());
        click(main, btn_xsc_gb);
        assertTrue(dialog(BUTTON_POSITIVE).startsWith("系统将会对您提交的信息进行核实验证"));
        ZszcActivity letter = next(ZszcActivity.class);
        assertEquals("致家长一封信", text(letter, tool_title));
        WebView web = letter.findViewById(webView);
        // The letter's HTML reaches the WebView through loadDataWithBaseURL, which is read back
        // after it is called.
        assertTrue(Screens.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("小升初网上报名已经开始"));
        // The states collect as false before ticking, true after ticking and false after
        // unticking.
        String states = enabled(letter, btn_submit);
        letter.findViewById(checkbox).performClick();
        states += enabled(letter, btn_submit);
        letter.findViewById(checkbox).performClick();
        assertEquals("falsetruefalse", states + enabled(letter, btn_submit));
    }

    // 公办 产权房 by a 补录 user after the window, in his district.
    @Test
    public void publicSchoolOwnedHouse() throws Exception {
        window(1, "public", -20, -2);
        // The east district is picked first and refused with a toast, and the west district is
        // then accepted.
        ChooseHouseTypeActivity kinds = toHouseType("13800000002", "xyz789", btn_ysx_gb, "王乐乐", "王志强", "城东区", "城西区");
        assertTrue(ShadowToast.showedToast("请选择指定区县"));
        // The house kind list has three generations at position 5.
        assertEquals(5, row(kinds.findViewById(listView), "三代同堂"));
        // The mode menu item opens a dialog whose content includes the house type help string.
        shadowOf(kinds).clickMenuItem(switch_mode);
        String help = kinds.getString(R.string.house_type_help);
        assertTrue(has(ShadowDialog.getLatestDialog().findViewById(tv_content), help));
        pick(kinds, listView, "产权房");
        AddHouseActivity house = next(AddHouseActivity.class);
        click(house, btn_next);
        expectToast("请选择证件类型");
        click(house, edt_code_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(house, btn_next);
        expectToast("请输入房产证号");
        click(house, edt_houseid);
        // The house number field opens a separate screen for result, with a photo for the
        // certificate and one for its address page.
        AddHouseCodeActivity code = forResult(house, AddHouseCodeActivity.class);
        click(code, tv_code_photo);
        photo(code, tv_code_state);
        click(code, btn_submit);
        // Submitting with only the certificate photo is refused until the address page photo is
        // there as well.
        expectToast("请拍照上传房产证地址页");
        click(code, tv_addr_photo);
        photo(code, tv_addr_state);
        expectLoadedPicture(code.findViewById(img_code));
        expectLoadedPicture(code.findViewById(img_addr));
        type(code, edt_houseid, "西房权证第777号");
        type(code, edt_addr, "人民路8号");
        click(code, btn_submit);
        answer(house, code);
        click(house, btn_next);
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        // The attachment field holds the two photo paths joined by "|", so splitting it gives 2.
        assertEquals("4 1 西房权证第777号 2", fields(last("houses"), "family_id", "code_type", "code") + " "
                + last("houses").get("attachment").getAsString().split("\\|").length);
        assertEquals("公办 城西区 王乐乐 秋季幼升小招生计划 王志强 人民路8号 产权房", text(confirm, tv_type,
                tv_region, tv_name, tv_sturxlx, tv_fathername, tv_fcwz, tv_fclx));
        MainActivity main = submit(confirm);
        // The application points at child 3, plan 1, the west district code and the id of the
        // house row just stored.
        assertEquals("3 1 420602 " + fields(last("houses"), "id"),
                fields(last("applications"), "child_id", "plan_id", "adcode", "house_id"));
        tab(main, 4).performClick();
        click(main, layout_jdcx);
        pick(next(ApplyListActivity.class), listView, "秋季幼升小招生计划");
        AdapterView<?> log = next(ApplyDetailActivity.class).findViewById(listView);
        // The newest log entry, at row 0, says the application was submitted.
        assertTrue(Screens.idleUntil(() -> row(log, "王乐乐的入学申请已提交") == 0));
    }

    // 公租房: contract number, address and photo.
    @Test
    public void publicRentalHouse() throws Exception {
        pick(toHouseType("13800000001", "abc123", btn_xsc_gb, "张小雨", "李秀梅", "城东区"), listView, "公租房");
        AddHouseActivity house = next(AddHouseActivity.class);
        // For a public rental the certificate kind is fixed and disabled, and the number label
        // changes to the contract label.
        assertEquals("公租房 合  同  号 false", text(house, edt_code_type, tv_houseid) + " "
                + enabled(house, edt_code_type));
        click(house, btn_next);
        expectToast("请输入房产地址");
        type(house, edt_addr, "安居苑3栋");
        click(house, btn_next);
        expectToast("请拍照上传房产证件");
        click(house, img_houseid);
        answerCamera(house, picture(0xff669933));
        Screens.nextStarted();
        AdapterView<?> photos = house.findViewById(gridview);
        assertTrue(Screens.idleUntil(() -> photos.getAdapter().getCount() == 1));
        type(house, edt_houseid, "GZF-88");
        click(house, btn_next);
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        assertEquals("李秀梅 安居苑3栋 公租房", text(confirm, tv_fqgsr, tv_fcwz, tv_fclx));
        // A public rental is stored as house type 5 with certificate kind 4 and the typed contract
        // number.
        assertEquals("5 4 GZF-88 2", fields(last("houses"), "house_type", "code_type", "code", "family_id"));
        submit(confirm);
        assertEquals("2 2 " + fields(last("houses"), "id"),
                fields(last("applications"), "child_id", "plan_id", "house_id"));
    }

    // The system makes the house screen anew while the camera is open: the photo comes back all the same.
    @Test
    public void housePhotoAfterTheScreenIsMadeAnew() throws Exception {
        pick(toHouseType("13800000001", "abc123", btn_xsc_gb, "张小雨", "李秀梅", "城东区"), listView, "公租房");
        // The screen is built through a controller, not next(), so that it can be recreated while
        // the camera is open.
        ActivityController<AddHouseActivity> screen = Robolectric.buildActivity(AddHouseActivity.class,
                Screens.nextStarted()).setup();
        click(screen.get(), img_houseid);
        IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The picture is copied to the EXTRA_OUTPUT path, where a camera app would have written
        // it.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture(0xff669933).toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        AddHouseActivity house = screen.recreate().get();
        // The result comes with null data, so the recreated screen has to find the photo from the
        // output path alone.
        shadowOf(house).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        AdapterView<?> photos = house.findViewById(gridview);
        assertTrue(Screens.idleUntil(() -> photos.getAdapter().getCount() == 1));
    }

    // A house of the parent's, of the chosen kind, read-only.
    @Test
    public void importedHouse() throws Exception {
        pick(toHouseType("13800000001", "abc123", btn_xsc_gb, "张小雨", "张建国", "城东区"), listView, "产权房");
        AddHouseActivity house = next(AddHouseActivity.class);
        click(house, btn_choose);
        HouseListActivity houses = forResult(house, HouseListActivity.class);
        pick(houses, listView, "滨江路");
        // Choosing a house of another kind gives a toast instead of returning, and the list stays
        // at two rows.
        expectToast("请选择产权房信息");
        assertEquals(2, ((AdapterView<?>) houses.findViewById(listView)).getAdapter().getCount());
        // pick returns the list screen, so its result can be handed straight back.
        answer(house, pick(houses, listView, "建设路"));
        assertEquals("房产证 东房权证字第2016001234号 false", text(house, edt_code_type, edt_houseid) + " "
                + enabled(house, edt_addr));
        click(house, btn_next);
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        assertEquals("城东区建设路18号3栋2单元501 产权房", text(confirm, tv_fcwz, tv_fclx));
    }

    /**
     * Districts are picked in the order given, so a refused district can come before the accepted
     * one. The student and parent refusals are checked on the way before each import.
     */
    private ChooseHouseTypeActivity toHouseType(String mobile, String password, int button, String child,
                                                String parent, String... districts) throws Exception {
        MainActivity main = login(mobile, password);
        tab(main, 1).performClick();
        assertTrue(Screens.idleUntil(() -> !text(main, tv_ysx_time).equals("暂无时间")));
        assertEquals("true", enabled(main, button));
        click(main, button);
        dialog(BUTTON_POSITIVE);
        ZszcActivity letter = next(ZszcActivity.class);
        letter.findViewById(checkbox).performClick();
        click(letter, btn_submit);
        AreaActivity area = next(AreaActivity.class);
        for (String district : districts) {
            pick(area, gridview, district);
        }
        AddStuActivity stu = next(AddStuActivity.class);
        click(stu, btn_next);
        expectToast("请导入学生信息");
        click(stu, layout_stu);
        answer(stu, pick(forResult(stu, StuListActivity.class), listView, child));
        click(stu, btn_next);
        expectToast("请导入家长信息");
        click(stu, layout_parent);
        answer(stu, pick(forResult(stu, FamilyActivity.class), listView, parent));
        click(stu, btn_next);
        return next(ChooseHouseTypeActivity.class);
    }

    /**
     * Three positive clicks follow the tap, and the third dialog's message must be the success
     * text. The main screen must then show page 1 of its ViewPager.
     */
    private static MainActivity submit(ConfirmSubmitActivity confirm) throws Exception {
        click(confirm, btn_submit);
        dialog(BUTTON_POSITIVE);
        dialog(BUTTON_POSITIVE);
        assertEquals("提交成功，请耐心等待审核结果", dialog(BUTTON_POSITIVE));
        MainActivity main = next(MainActivity.class);
        assertEquals(1, ((ViewPager) main.findViewById(main_viewpager)).getCurrentItem());
        return main;
    }

    /**
     * Plan n is element n-1 of the plans array. For (-20, -2), start is now in seconds less 20
     * days of 86400 seconds each, and end adds 18 days to it. Both are written as seconds and
     * returned as yyyy-MM-dd in the default time zone, joined by "~".
     */
    private String window(int plan, String kind, int fromDays, int toDays) {
        JsonObject p = server.db().getAsJsonArray("plans").get(plan - 1).getAsJsonObject();
        long start = System.currentTimeMillis() / 1000 + fromDays * 86400L, end = start + (toDays - fromDays) * 86400L;
        p.addProperty(kind + "_start_time", start);
        p.addProperty(kind + "_end_time", end);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return day.format(start * 1000) + "~" + day.format(end * 1000);
    }

    /**
     * Joins each view's isEnabled as "true" or "false" with single spaces, in the order of the
     * ids.
     */
    private static String enabled(Activity activity, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> "" + activity.findViewById(id).isEnabled())
                .collect(Collectors.joining(" "));
    }

    /**
     * Substring match anywhere in the subtree. The search does not stop at the first hit, and the
     * result is the OR of every node.
     */
    private static boolean has(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= has(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static Activity pick(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        assertTrue(text, Screens.idleUntil(() -> row(list, text) >= 0));
        int position = row(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return activity;
    }

    /**
     * Builds each row view and returns the first position whose subtree contains the text, or -1.
     */
    private static int row(AdapterView<?> list, String text) {
        return IntStream.range(0, list.getAdapter().getCount())
                .filter(i -> has(list.getAdapter().getView(i, null, list), text)).findFirst().orElse(-1);
    }

    /**
     * Waits for a showing dialog, clicks the given button and returns the dialog's message. The
     * wait for it to close is not asserted.
     */
    private static String dialog(int button) {
        assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Screens.idleUntil(() -> !dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * The photo counts as taken once the screen's state label reads "已上传".
     */
    private static void photo(Activity activity, int state) throws Exception {
        answerCamera(activity, picture(0xff3366cc));
        assertTrue(Screens.idleUntil(() -> text(activity, state).equals("已上传")));
    }
}
