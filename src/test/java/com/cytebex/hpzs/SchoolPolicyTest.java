/*
 * Covers the school and policy pages in Robolectric against the seeded test server. The tests use
 * tabs 2 and 3 of the main screen, the drop-down filters, paging at the list end, the map chooser,
 * policy lists, and three school-list fragments that are hosted on a bare FragmentActivity after a
 * login. The helpers find a page by fragment class, apply a filter through the latest popup and
 * wait for the list to reach a given count. Some tests install fake map packages or change the
 * server's school table before or after the list loads.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.fragment.PolicyFragment;
import com.cytebex.hpzs.base.fragment.SchoolFragment;
import com.cytebex.hpzs.base.fragment.SchoolFragment1;
import com.cytebex.hpzs.functions.policy.activity.AreaPolicyListActivity;
import com.cytebex.hpzs.functions.policy.activity.PolicyDetailActivity;
import com.cytebex.hpzs.functions.school.activity.SchoolInfoActivity;
import com.cytebex.hpzs.functions.school.bean.SchoolInfo;
import com.cytebex.hpzs.functions.school.fragment.HighSchoolFragment;
import com.cytebex.hpzs.functions.school.fragment.PrimarySchoolFragment;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SchoolPolicyTest extends JobTest {

    /**
     * Returns the view of the first attached fragment that is an instance of the class. It fails
     * with an AssertionError naming the class when none is attached.
     */
    private static View page(MainActivity main, Class<?> fragment) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError(fragment);
    }

    private static GridView districts(MainActivity main) {
        // Tab 3 holds the policy page. Its grid has six entries: the private-school entry and the
        // five districts.
        tab(main, 3).performClick();
        GridView grid = page(main, PolicyFragment.class).findViewById(R.id.gridview);
        assertTrue(Screens.idleUntil(() -> grid.getCount() == 6));
        return grid;
    }

    private static ListView schools(MainActivity main) {
        // Tab 2 holds the school list, whose first page is 10 schools.
        tab(main, 2).performClick();
        ListView list = page(main, SchoolFragment1.class).findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getCount() == 10));
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads every adapter item, including rows scrolled off screen.
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((SchoolInfo) list.getItemAtPosition(i)).getName());
        }
        return out;
    }

    private static void filter(MainActivity main, int tab, int item, int count) {
        click(main, tab);
        // Clicking a filter header opens a popup window, and its content view is the list of
        // options. Item 0 clears that filter, and the other filters stay as set.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A null view is enough because only the item's position is used for selection.
        items.performItemClick(null, item, item);
        ListView list = page(main, SchoolFragment1.class).findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getCount() == count));
    }

    private static View row(ListView list, int position) {
        // Scrolls position into view and waits until it is laid out, then returns the row's child,
        // counted from the first visible row.
        list.setSelection(position);
        assertTrue(Screens.idleUntil(() -> list.getFirstVisiblePosition() <= position
                && position <= list.getLastVisiblePosition()));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Installs the map app of the package on the device. */
    private static void installMap(String packageName) {
        // Registers a minimal PackageInfo with the shadow package manager so the app's check for
        // an installed map app finds this package.
        PackageInfo map = new PackageInfo();
        map.packageName = packageName;
        map.applicationInfo = new ApplicationInfo();
        map.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(map);
    }

    /** The school-search page that no tab shows, on a screen of its own, after a login; returns its list. */
    private static ListView host(Fragment fragment, int count) throws Exception {
        // A logged-in user is needed for the page's requests, so the main screen is logged in and
        // then finished.
        login("13800000001", "abc123").finish();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getCount() == count));
        return list;
    }

    @Test
    public void filtersNarrowTheSchoolsAndNoLimitClears() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        ListView list = schools(main);
        View first = row(list, 0);
        assertEquals("城东区建设路20号", ((TextView) first.findViewById(R.id.tv_addr)).getText().toString());
        expectLoadedPicture(first.findViewById(R.id.img_school_pic));
        // Place option 2 leaves 4 schools. Adding type option 2 leaves 2, and time option 2 leaves
        // 1. Clearing the place filter while the other two stay set gives 2.
        filter(main, R.id.ll_place_tab, 2, 4);
        assertEquals(Arrays.asList("城西第二小学", "城西博雅学校", "城西第三中学", "城西启明中学"), names(list));
        filter(main, R.id.ll_type, 2, 2);
        filter(main, R.id.ll_time, 2, 1);
        assertEquals(Arrays.asList("城西启明中学"), names(list));
        filter(main, R.id.ll_place_tab, 0, 2);
        assertEquals(Arrays.asList("城西启明中学", "南湖外国语学校"), names(list));
        assertTrue(Screens.visibleTexts(main).containsAll(Arrays.asList("学校区域", "初中", "民办", "南湖新区外语路9号")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        ListView list = schools(login("13800000001", "abc123"));
        // Scrolls a screen height at a time until the last item is visible, which triggers the
        // next page of 5 schools and brings the list to 15.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        assertTrue(Screens.idleUntil(() -> list.getCount() == 15));
        assertEquals("北山县中学", names(list).get(14));
    }

    @Test
    public void schoolPictureOpensItsText() throws Exception {
        ListView list = schools(login("13800000001", "abc123"));
        // Tapping the picture, not the row, opens the school's text screen.
        row(list, 1).findViewById(R.id.img_school_pic).performClick();
        SchoolInfoActivity info = next(SchoolInfoActivity.class);
        assertTrue(webPage(info).contains("城东实验小学位于城东区和平街88号。"));
        assertEquals(Arrays.asList("城东实验小学"), Screens.visibleTexts(info));
    }

    @Test
    public void mapChooserSaysTheChosenMapIsNotInstalled() throws Exception {
        ListView list = schools(login("13800000001", "abc123"));
        row(list, 0).findViewById(R.id.btn_map).performClick();
        ListView maps = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(Arrays.asList("百度地图", "高德地图", "腾讯地图"), Arrays.asList(
                maps.getItemAtPosition(0), maps.getItemAtPosition(1), maps.getItemAtPosition(2)));
        // Picking the third map option while no map app is installed only shows a "not installed"
        // toast.
        maps.performItemClick(null, 2, 2);
        expectToast("腾讯地图未安装");
    }

    @Test
    public void installedMapGetsTheRouteAndASchoolWithoutPointIsRefused() throws Exception {
        installMap("com.autonavi.minimap");
        MainActivity main = login("13800000001", "abc123");
        ListView list = schools(main);
        row(list, 0).findViewById(R.id.btn_map).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Option 1 matches the installed package. The started intent must target that package and
        // carry the tapped school's name as the dname parameter.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent route = Screens.nextStarted();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?sourceApplication="));
        assertTrue(route.getDataString().contains("&dname=城东第一小学&"));

        // Place option 4 leaves 2 schools, and the second has no location, so its map button shows
        // a toast instead of the chooser.
        filter(main, R.id.ll_place_tab, 4, 2);
        row(list, 1).findViewById(R.id.btn_map).performClick();
        expectToast("暂无学校位置信息");
    }

    @Test
    public void privateThenDistrictPoliciesOpenTheirTexts() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        GridView grid = districts(main);
        assertTrue(Screens.visibleTexts(main).containsAll(
                Arrays.asList("民办", "城东区", "城西区", "南湖新区", "老河口市", "北山县")));

        // Grid entry 0 opens the private-school policy list and entry 1 opens the first district's
        // list. In both, row 1 opens a policy text.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AreaPolicyListActivity privates = next(AreaPolicyListActivity.class);
        ListView list = privates.findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getCount() == 2));
        assertEquals(Arrays.asList("民办", "民办学校收费公示", "民办学校招生管理办法"), Screens.visibleTexts(privates));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(webPage(next(PolicyDetailActivity.class)).contains("报名人数超过招生计划的，由电脑随机录取。"));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AreaPolicyListActivity district = next(AreaPolicyListActivity.class);
        ListView policies = district.findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> policies.getCount() == 2));
        assertEquals(Arrays.asList("城东区", "城东区随迁子女入学办法", "城东区义务教育入学政策"), Screens.visibleTexts(district));
        policies.performItemClick(policies.getChildAt(1), 1, 1);
        assertTrue(webPage(next(PolicyDetailActivity.class)).contains("三代同堂家庭凭祖辈房产可在对应学区申请。"));
    }

    @Test
    public void emptyAnswersShowNoData() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        ListView list = schools(main);
        // These three filters narrow the list to 0 schools, which shows the no-data picture.
        filter(main, R.id.ll_place_tab, 5, 2);
        filter(main, R.id.ll_time, 2, 1);
        filter(main, R.id.ll_type, 2, 0);
        assertEquals(View.VISIBLE, page(main, SchoolFragment1.class).findViewById(R.id.img_nodata).getVisibility());

        GridView grid = districts(main);
        // The last district has no policies, so its list shows a toast and the no-data picture.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        AreaPolicyListActivity area = next(AreaPolicyListActivity.class);
        expectToast("暂无数据");
        assertEquals(View.VISIBLE, area.findViewById(R.id.img_nodata).getVisibility());
    }

    // a short filtered page, then 不限 again: the next page still loads at the list's end
    @Test
    public void schoolPageLoadsMoreAfterAShortFilter() throws Exception {
        SchoolFragment page = new SchoolFragment();
        ListView list = host(page, 10);
        ViewGroup menu = page.getView().findViewById(R.id.dropDownMenu);
        // Walks the drop-down menu's view tree by fixed child indices to the option list whose
        // item 2 leaves 7 schools. A change to the menu's layout moves these indices.
        ListView types = (ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2)).getChildAt(1);
        types.performItemClick(null, 2, 2);
        assertTrue(Screens.idleUntil(() -> list.getCount() == 7));
        types.performItemClick(null, 0, 0);
        // Checking the second name as well as the count makes sure the unfiltered first page has
        // replaced the filtered one before scrolling.
        assertTrue(Screens.idleUntil(() -> list.getCount() == 10 && names(list).get(1).equals("城东实验小学")));
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight());
        }
        assertTrue(Screens.idleUntil(() -> list.getCount() == 15));
    }

    // the high-school page's map dialog routes to the tapped school's point
    @Test
    public void highSchoolMapRoutesToTheTappedSchool() throws Exception {
        installMap("com.baidu.BaiduMap");
        // The high-school page lists 7 schools. The second school's map button opens a dialog with
        // one image per map app.
        ListView list = host(new HighSchoolFragment(), 7);
        row(list, 1).findViewById(R.id.btn_map).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_baidu).performClick();
        // The route must carry the tapped school's point, not another row's.
        assertTrue(Screens.nextStarted().getDataString().contains("|latlng:32.0289,112.1189&"));
    }

    // the primary-school page reloaded when the server has no school left: the list empties
    @Test
    public void primarySchoolReloadWithNoSchoolsEmptiesTheList() throws Exception {
        PrimarySchoolFragment page = new PrimarySchoolFragment();
        ListView list = host(page, 8);
        JsonArray schools = server.db().getAsJsonArray("schools");
        // Empties the schools table in place, so the next request returns no schools.
        while (schools.size() > 0) {
            schools.remove(0);
        }
        // The page reloads on the local "reloadData" broadcast, and its list must then become
        // empty rather than keep the old rows.
        LocalBroadcastManager.getInstance(page.getContext()).sendBroadcast(new Intent("reloadData"));
        assertTrue(Screens.idleUntil(() -> list.getCount() == 0));
    }
}
