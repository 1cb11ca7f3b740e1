/*
 * Walks the less common application branches end to end: a private school with rows imported from
 * the user's lists, three generations, replacement, rented and self-built houses, and the refusals
 * of the newer screens. Most tests skip the early screens: they start ChooseHouseTypeActivity with
 * an intent built from rows of the fake server's JSON tables, plus the SharedPreferences keys the
 * earlier screens would have written. Each test then follows the screens forward and checks the
 * confirm screen's texts and the rows the server stored. The local pick, row and find match a
 * row's text exactly, unlike the substring match in ApplyTest.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.functions.my.activity.FamilyActivity;
import com.cytebex.hpzs.functions.my.activity.HouseListActivity;
import com.cytebex.hpzs.functions.my.activity.StuListActivity;
import com.cytebex.hpzs.functions.rxsq.activity.AddHouseActivity;
import com.cytebex.hpzs.functions.rxsq.activity.AddHouseZhfActivity;
import com.cytebex.hpzs.functions.rxsq.activity.AddSdttActivity;
import com.cytebex.hpzs.functions.rxsq.activity.AddStuActivity;
import com.cytebex.hpzs.functions.rxsq.activity.AddWzHouseActivity;
import com.cytebex.hpzs.functions.rxsq.activity.ChooseHouseTypeActivity;
import com.cytebex.hpzs.functions.rxsq.activity.ChooseSchoolActivity;
import com.cytebex.hpzs.functions.rxsq.activity.ConfirmSubmitActivity;
import com.cytebex.hpzs.functions.rxsq.activity.ZszcActivity;
import com.cytebex.hpzs.functions.rxsq.bean.PersonInfo;
import com.cytebex.hpzs.functions.rxsq.bean.PlanInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ApplyBranchesTest extends JobTest {

    @Test
    public void privateSchoolWithImportedHouse() throws Exception {
        MainActivity main = login("13800000002", "xyz789");
        tab(main, 1).performClick();
        // Plans have loaded once the private time label no longer reads "暂无时间", and only then is
        // the private button tapped.
        assertTrue(Screens.idleUntil(() -> !"暂无时间".equals(((TextView) main.findViewById(R.id.tv_ysx_time_private)).getText().toString())));
        click(main, R.id.btn_ysx_mb);
        // Choosing a private school first shows a warning dialog, and the positive button
        // continues to the letter.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("请慎重选报民办学校"));
        positive();
        ZszcActivity letter = next(ZszcActivity.class);
        letter.findViewById(R.id.checkbox).performClick();
        click(letter, R.id.btn_submit);
        AddStuActivity stu = next(AddStuActivity.class);
        importRow(stu, R.id.layout_stu, StuListActivity.class, "王乐乐");
        importRow(stu, R.id.layout_parent, FamilyActivity.class, "王志强");
        click(stu, R.id.btn_next);
        pick(next(ChooseHouseTypeActivity.class), "公租房");
        AddHouseActivity house = next(AddHouseActivity.class);
        importRow(house, R.id.btn_choose, HouseListActivity.class, "地址：城西区幸福里公租房小区2栋803");
        click(house, R.id.btn_next);
        ChooseSchoolActivity schools = next(ChooseSchoolActivity.class);
        // The school list must settle at three entries before one is picked by name.
        assertTrue(Screens.idleUntil(() -> count(schools) == 3));
        pick(schools, "城西博雅学校");
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        // text joins the labels of the given ids with single spaces, as the expected string shows.
        assertEquals("民办 城西博雅学校 公租房", text(confirm, R.id.tv_type, R.id.tv_region, R.id.tv_fclx));
        // fields joins the named values of the stored application with spaces, in the order asked.
        assertEquals("6 2 5", fields(submit(confirm), "apply_school_id", "school_attr", "house_id"));
    }

    @Test
    public void threeGenerations() throws Exception {
        // The house kinds open for child row 2 and family row 1, and three generations is chosen.
        pick(houseKinds("13800000001", "abc123", 2, 1), "三代同堂");
        AddSdttActivity sdtt = next(AddSdttActivity.class);
        pick(sdtt, "张德福");
        // Only one grandparent row is listed for this user.
        assertEquals(1, count(sdtt));
        // Answering "not single-parent" makes the other parent's name and ID card required before
        // moving on.
        sdtt.findViewById(R.id.rb_single_no).performClick();
        type(sdtt, R.id.edt_other_name, "李秀梅");
        type(sdtt, R.id.edt_other_card, "420601198708120028");
        click(sdtt, R.id.btn_next);
        ChooseHouseTypeActivity four = next(ChooseHouseTypeActivity.class);
        // After the three-generation screen, the house kind list is cut down to four kinds.
        assertEquals(4, count(four));
        pick(four, "产权房");
        AddHouseActivity house = next(AddHouseActivity.class);
        // The house screen shows the chosen grandparent's name.
        assertTrue(Screens.visibleTexts(house).contains("张德福"));
        importRow(house, R.id.btn_choose, HouseListActivity.class, "地址：城东区古城路9号");
        click(house, R.id.btn_next);
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        assertEquals("张德福 李秀梅 420601198708120028 三代同堂 产权房 城东区古城路9号", text(confirm, R.id.tv_gradname,
                R.id.tv_mothername, R.id.tv_mothername1, R.id.tv_fclx, R.id.tv_fcwz));
        // The application records the family row, that it is not single-parent, and the other
        // parent's name and ID card.
        assertEquals("3 0 李秀梅 420601198708120028", fields(submit(confirm), "family_id",
                "is_single_family", "other_name", "other_membercard"));
    }

    @Test
    public void replacementHouse() throws Exception {
        pick(houseKinds("13800000002", "xyz789", 3, 4), "置换房(拆迁房、还建房)");
        AddHouseZhfActivity house = next(AddHouseZhfActivity.class);
        assertEquals("王志强", text(house, R.id.edt_name));
        type(house, R.id.edt_addr, "城西区还建小区3栋201");
        // Each photo goes to its own grid, one for the replacement proof and one for the
        // demolition proof.
        photo(house, R.id.tv_add_replacement, R.id.gridview_replacement);
        photo(house, R.id.tv_add_demolition, R.id.gridview_demolition);
        click(house, R.id.btn_next);
        assertEquals("置换房 城西区还建小区3栋201", text(next(ConfirmSubmitActivity.class), R.id.tv_fclx, R.id.tv_fcwz));
        // Each photo field must hold one /xuploads/ path, next to house type 4 and family row 4.
        assertTrue(fields(last("houses"), "house_type", "family_id", "attachment_replacement", "attachment_demolition")
                .matches("4 4 /xuploads/\\S+ /xuploads/\\S+"));
    }

    @Test
    public void rentedHouse() throws Exception {
        pick(houseKinds("13800000002", "xyz789", 3, 5), "租房");
        AddWzHouseActivity house = next(AddWzHouseActivity.class);
        type(house, R.id.edt_addr, "城西区人民路20号");
        type(house, R.id.edt_jzzh, "JZ4206020099999");
        type(house, R.id.edt_yyzz, "91420602MA4K000009");
        photo(house, R.id.tv_add_attachment, R.id.gridview_attachment);
        photo(house, R.id.tv_add_residence, R.id.gridview_residence);
        photo(house, R.id.tv_add_company, R.id.gridview_company);
        photo(house, R.id.tv_add_insurance, R.id.gridview_insurance);
        click(house, R.id.btn_next);
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        assertEquals("无房 租房 城西区人民路20号", text(confirm, R.id.tv_hashouse, R.id.tv_fclx, R.id.tv_fcwz));
        // The same three ids are checked on both the house row and the submitted application.
        String[] ids = {"company_id", "insurance_id", "residence_id"};
        assertTrue(fields(last("houses"), "residence_code", "company_code", "attachment", "residence_pic_url", "company_pic_url",
                "insurance_pic_url").matches("JZ4206020099999 91420602MA4K000009( /xuploads/\\S+){4}"));
        assertEquals("2 2 2", fields(last("houses"), ids));
        assertEquals("2 2 2", fields(submit(confirm), ids));
    }

    @Test
    public void newScreensRefuseMissingInput() throws Exception {
        pick(houseKinds("13800000001", "abc123", 2, 1), "三代同堂");
        AddSdttActivity sdtt = next(AddSdttActivity.class);
        // The refusals follow the screen's checks: grandparent, then the single-parent answer,
        // then the other parent's name, then the ID card.
        refused(sdtt, "请选择祖辈信息");
        pick(sdtt, "张德福");
        refused(sdtt, "请选择是否为单亲家庭");
        sdtt.findViewById(R.id.rb_single_no).performClick();
        refused(sdtt, "请输入另一位家长的姓名");
        type(sdtt, R.id.edt_other_name, "李秀梅");
        refused(sdtt, "请输入另一位家长的身份证号");
        // Switching to single-parent lets the screen go on with the ID card still empty, and the
        // next screen receives "1".
        sdtt.findViewById(R.id.rb_single_yes).performClick();
        click(sdtt, R.id.btn_next);
        ChooseHouseTypeActivity four = next(ChooseHouseTypeActivity.class);
        assertEquals("1", four.getIntent().getStringExtra("is_single_family"));
        pick(four, "自建房");
        AddWzHouseActivity house = next(AddWzHouseActivity.class);
        // The owner name is filled from the grandparent. Address and photo are then required in
        // that order.
        assertEquals("张德福", text(house, R.id.edt_name));
        refused(house, "请输入房屋地址");
        type(house, R.id.edt_addr, "城东区古城路11号");
        refused(house, "请拍照上传房屋证明");
        photo(house, R.id.tv_add_attachment, R.id.gridview_attachment);
        click(house, R.id.btn_next);
        ConfirmSubmitActivity confirm = next(ConfirmSubmitActivity.class);
        assertEquals("三代同堂 自建房 城东区古城路11号", text(confirm, R.id.tv_fclx, R.id.tv_fcwz));
        assertEquals("3 3", fields(last("houses"), "house_type", "family_id"));
    }

    /**
     * A refusal means the toast is shown and no screen was started by the tap.
     */
    private static void refused(Activity activity, String toast) {
        click(activity, R.id.btn_next);
        expectToast(toast);
        assertNull(Screens.nextStarted());
    }

    /** Logs in; opens the house kinds with AddStuActivity's intent (plan 1) and what Zszc/AreaActivity saved. */
    private ChooseHouseTypeActivity houseKinds(String mobile, String password, int child, int parent) throws Exception {
        login(mobile, password);
        boolean west = mobile.endsWith("2");
        SPUtils.getInstance().put("school_attr", 1);
        SPUtils.getInstance().put("adcode", west ? "420602" : "420601");
        SPUtils.getInstance().put("adcode_name", west ? "城西区" : "城东区");
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseHouseTypeActivity.class)
                .putExtra("planInfo", gson.fromJson(row("plans", 1), PlanInfo.class))
                .putExtra("stuInfo", gson.fromJson(row("children", child), PersonInfo.class))
                .putExtra("parentInfo", gson.fromJson(row("families", parent), PersonInfo.class))
                .putExtra("type", 0);
        return start(ChooseHouseTypeActivity.class, intent);
    }

    /**
     * Finds a table row by numeric id and throws an AssertionError naming the table and id when
     * none matches, so a wrong fixture id fails at once.
     */
    private JsonObject row(String table, int id) {
        for (JsonElement e : server.db().getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(table + " " + id);
    }

    /** Submits through both confirmations and returns the saved application. */
    private JsonObject submit(ConfirmSubmitActivity confirm) throws Exception {
        click(confirm, R.id.btn_submit);
        positive();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        positive();
        // The result dialog is a new object, so waiting until the latest dialog is no longer the
        // second confirmation finds it.
        assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != second));
        assertEquals("提交成功，请耐心等待审核结果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        positive();
        assertEquals(1, next(MainActivity.class).getIntent().getIntExtra("index", 0));
        return last("applications");
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text. It returns the
     * first one found, or null.
     */
    private static View find(View view, String text) {
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        // The loop stops as soon as a child subtree yields a match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /**
     * Waits until a row with the text exists, then clicks it, passing the position also as the row
     * id.
     */
    private static void pick(Activity activity, String text) {
        AdapterView<?> list = activity.findViewById(R.id.listView);
        assertTrue(text, Screens.idleUntil(() -> row(list, text) >= 0));
        int position = row(list, text);
        // getView with a null convertView builds a fresh row, which is used only as the clicked
        // view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Builds each row view in turn and returns the first position whose subtree has the exact
     * text, or -1.
     */
    private static int row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks the positive button of the latest dialog and asserts that the dialog has closed.
     */
    private static void positive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.idleUntil(() -> !dialog.isShowing()));
    }

    /** Imports the row with the text from the list the button opens. */
    private static void importRow(Activity from, int button, Class<? extends Activity> cls, String text) throws Exception {
        click(from, button);
        Activity screen = forResult(from, cls);
        pick(screen, text);
        answer(from, screen);
    }

    private static int count(Activity activity) {
        return ((AdapterView<?>) activity.findViewById(R.id.listView)).getCount();
    }

    /**
     * Counts the grid's cells first, then answers the camera with a picture whose argument varies
     * with the add button id. The grid must then grow by exactly one cell.
     */
    private static void photo(Activity activity, int add, int grid) throws Exception {
        AdapterView<?> list = activity.findViewById(grid);
        int count = list.getAdapter().getCount();
        click(activity, add);
        answerCamera(activity, picture(0xff000000 | add));
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == count + 1));
    }
}
