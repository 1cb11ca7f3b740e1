/*
 * Runs the main screen and the screens it opens in Robolectric against the seeded test server,
 * which is reached through server.db(). Each test logs in, drives views by clicking, scrolling and
 * idling the main looper, and checks visible texts and colours. Some tests also check records in
 * the server's JSON tables. Where a test returns to an earlier screen, it keeps that screen's
 * ActivityController and pauses it before the next screen is built, then resumes it afterwards.
 * That order lets the resumed screen refresh its read marks and unread counts. The ids 0, 1 and 2
 * that the tests expect in the "fromType" extra match the home, district and help article lists.
 */
package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;
import com.cytebex.hpzs.base.widget.tabbar.TabBar;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;
import com.cytebex.hpzs.functions.main.activity.AreaActivity;
import com.cytebex.hpzs.functions.main.activity.AreaArticleListActivity;
import com.cytebex.hpzs.functions.main.activity.ArticleinfoActivity;
import com.cytebex.hpzs.functions.main.activity.HelpActivity;
import com.cytebex.hpzs.functions.main.activity.NewsListActivity;
import com.cytebex.hpzs.functions.main.activity.NewsinfoActivity;
import com.cytebex.hpzs.functions.main.bean.AreaEducationInfo;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes View.draw into a Bitmap produce real pixels, which the district
 * circle colour check reads with getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends JobTest {

    /**
     * Opaque title colours: grey for an article already read and near-black for an unread one,
     * compared against TextView.getCurrentTextColor.
     */
    private static final int READ = 0xff888888;
    private static final int UNREAD = 0xff222222;

    /**
     * Waits until some activity start has been recorded and checks that it targets cls. It then
     * builds that activity from the recorded intent and runs it through setup, so the new screen
     * gets the same extras the app sent. It returns the controller so a test can pause or resume
     * screens itself.
     */
    private static <T extends Activity> ActivityController<T> nextScreen(Class<T> cls) {
        assertTrue(Screens.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = Screens.nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Logs in through the login screen's own fields and button, not the inherited login helper, so
     * the main screen comes back as a controller that can be paused and resumed.
     */
    private static ActivityController<MainActivity> mainAfterLogin() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_username, "13800000001");
        type(login, R.id.edit_pwd, "abc123");
        click(login, R.id.btn_login);
        return nextScreen(MainActivity.class);
    }

    /**
     * The row's create_time is a string of seconds, multiplied by 1000 for Date and formatted in
     * the default time zone the way the screens print times. For example, "90" becomes 90000 ms.
     */
    private String date(String collection, int index) {
        String time = server.db().getAsJsonArray(collection).get(index).getAsJsonObject().get("create_time").getAsString();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000));
    }

    private static void scrollTo(ListView list, int position) {
        // Idling 100 ms after setSelection gives the list time to lay out the new rows and lets a
        // load triggered by reaching the end start.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int titleColor(ListView list, int child) {
        // child is an index among the laid-out rows, counted from the first visible one, not an
        // adapter position.
        return ((TextView) list.getChildAt(child).findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    /** The one selected tab: its icon enabled and its text in the selected colour, the others not. */
    private static int selectedTab(MainActivity main) {
        List<Integer> selected = new ArrayList<>();
        // Checks each of the five tabs. A tab whose icon is enabled must have text in 0xff03a9f4,
        // and every other tab text in 0xff898989. The assertion on size fails when no tab or more
        // than one is selected.
        for (int i = 0; i < 5; i++) {
            // Child 0 of a tab holds its icon and child 1 holds its label.
            boolean icon = ((ViewGroup) tab(main, i).getChildAt(0)).getChildAt(0).isEnabled();
            int color = ((TextView) ((ViewGroup) tab(main, i).getChildAt(1)).getChildAt(0)).getCurrentTextColor();
            assertEquals(icon ? 0xff03a9f4 : 0xff898989, color);
            if (icon) {
                selected.add(i);
            }
        }
        assertEquals(1, selected.size());
        return selected.get(0);
    }

    private static int shownBannerPage(Banner banner) {
        // Only the banner's first three children are checked. A second shown page fails the
        // assertEquals(-1, shown) check.
        int shown = -1;
        for (int i = 0; i < 3; i++) {
            if (banner.getChildAt(i).isShown()) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        ImageView page = (ImageView) banner.getChildAt(shown);
        // Waits until the shown page has a drawable that did not come from the ic_empty
        // placeholder, so the check fails if the image never loads.
        assertTrue(Screens.idleUntil(() -> page.getDrawable() != null
                && shadowOf(page.getDrawable()).getCreatedFromResId() != R.drawable.ic_empty));
        return shown;
    }

    @Test // 主页面：五个标签切换页面，index 打开指定页
    public void tabsSwitchPages() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertEquals(0, selectedTab(main));
        assertTrue(Screens.visibleTexts(main).containsAll(Arrays.asList("进度查询", "首页", "入学申请", "学校", "招生政策", "我的")));
        assertTrue(tab(main, 3).performClick());
        Screens.idleFor(300);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, selectedTab(main));
        assertFalse(Screens.visibleTexts(main).contains("进度查询"));

        // Starting the main screen with the "index" extra 1 must open page 1. The tab highlight is
        // updated after the start, which is why the test polls with idleUntil before checking it.
        MainActivity applied = start(MainActivity.class, new Intent(main, MainActivity.class).putExtra("index", 1));
        assertEquals(1, ((ViewPager) applied.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertTrue(Screens.idleUntil(() -> ((ViewGroup) tab(applied, 1).getChildAt(0)).getChildAt(0).isEnabled()));
        assertEquals(1, selectedTab(applied));
        assertTrue(Screens.visibleTexts(applied).contains("幼升小"));
    }

    @Test // 首页文章：分页加载、轮播图、阅读后显示已读颜色
    public void homeArticlesPageAndShowRead() throws Exception {
        ActivityController<MainActivity> controller = mainAfterLogin();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.listView);
        // The first request fills 10 rows. Scrolling to row 9 loads a second page of 3, making 13.
        // A further scroll to row 12 with 500 ms of idling must not add more rows.
        assertTrue(Screens.idleUntil(() -> list.getCount() == 10));
        assertTrue(Screens.visibleTexts(main).containsAll(Arrays.asList("秋季入学网上报名即将开始", "秋季入学网上报名即将开始，请家长留意相关安排。")));
        expectLoadedPicture(list.getChildAt(0).findViewById(R.id.img_pic));
        assertEquals(UNREAD, titleColor(list, 0));
        scrollTo(list, 9);
        assertTrue(Screens.idleUntil(() -> list.getCount() == 13));
        scrollTo(list, 12);
        Screens.idleFor(500);
        assertEquals(13, list.getCount());

        Banner banner = main.findViewById(R.id.banner);
        assertTrue(banner.isShown());
        List<Integer> shown = new ArrayList<>();
        // Four samples 3000 ms apart: the banner advances one page each time and wraps after its
        // third page, giving 0, 1, 2, 0.
        for (int i = 0; i < 4; i++) {
            shown.add(shownBannerPage(banner));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertEquals(Arrays.asList(0, 1, 2, 0), shown);

        scrollTo(list, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The main screen is paused before the article screen is built so that resume later takes
        // the path that marks the opened article as read.
        controller.pause();
        ArticleinfoActivity article = nextScreen(ArticleinfoActivity.class).get();
        assertEquals(0, article.getIntent().getIntExtra("fromType", -1));
        assertEquals(Arrays.asList("秋季入学网上报名即将开始"), Screens.visibleTexts(article));
        String page = webPage(article);
        assertTrue(page, page.contains(date("articles", 0)) && page.contains("请各位家长按时登录平台"));
        article.finish();
        controller.resume();
        scrollTo(list, 0);
        // After the article closes and the main screen resumes, the first title must turn READ.
        assertTrue(Screens.idleUntil(() -> titleColor(list, 0) == READ));
    }

    @Test // 区县文章：红点、无教育局的区县被拒、未读标题颜色和图片、阅读后未读数减少
    public void districtArticlesAndUnreadDots() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        // The red dot on the main screen appears once the unread counts arrive.
        assertTrue(Screens.idleUntil(() -> main.findViewById(R.id.img_red).isShown()));
        click(main, R.id.tv_more);
        ActivityController<AreaActivity> areaController = nextScreen(AreaActivity.class);
        AreaActivity area = areaController.get();
        GridView grid = area.findViewById(R.id.gridview);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 5));
        assertEquals(Arrays.asList("选择区县", "城东区", "城西区", "南湖新区", "老河口市", "北山县"), Screens.visibleTexts(area));
        View circle = grid.getChildAt(1).findViewById(R.id.img_area);
        // Draws the second district's circle and reads one pixel centred horizontally, an eighth
        // of the way down, which must be the circle's colour.
        Bitmap bitmap = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        assertEquals(0xfff0a259, bitmap.getPixel(circle.getWidth() / 2, circle.getHeight() / 8));
        // The first four districts show a red dot and the fifth does not.
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 4, grid.getChildAt(i).findViewById(R.id.img_red).isShown());
        }
        // The fifth district has no education bureau, so tapping it only shows a toast and starts
        // no screen.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        expectToast("请添加北山县对应的教育局");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The first district's list shows 3 unread articles. Opening the one at position 1 must
        // store a read record whose kind is "education" and whose article_id is 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        areaController.pause();
        ActivityController<AreaArticleListActivity> listController = nextScreen(AreaArticleListActivity.class);
        ListView list = listController.get().findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 3));
        assertEquals(Arrays.asList(UNREAD, UNREAD, UNREAD), Arrays.asList(titleColor(list, 0), titleColor(list, 1), titleColor(list, 2)));
        expectLoadedPicture(list.getChildAt(0).findViewById(R.id.img_pic));
        list.performItemClick(list.getChildAt(1), 1, 1);
        listController.pause();
        ArticleinfoActivity article = nextScreen(ArticleinfoActivity.class).get();
        assertEquals(1, article.getIntent().getIntExtra("fromType", -1));
        assertEquals(Arrays.asList("城东区初中招生工作方案"), Screens.visibleTexts(article));
        assertTrue(webPage(article).contains("城东区教育局：城东区初中招生工作方案。"));
        JsonObject read = server.db().getAsJsonArray("article_reads").get(0).getAsJsonObject();
        assertEquals("education 2", read.get("kind").getAsString() + " " + read.get("article_id").getAsString());

        article.finish();
        listController.resume();
        assertTrue(Screens.idleUntil(() -> titleColor(list, 1) == READ));
        listController.get().finish();
        areaController.resume();
        // The first district started with 3 unread articles and one was read, so its count must
        // drop to 2. Its dot stays shown because the count is still above zero.
        assertTrue(Screens.idleUntil(() -> ((AreaEducationInfo) grid.getItemAtPosition(0)).getNot_read_total() == 2));
        assertTrue(grid.getChildAt(0).findViewById(R.id.img_red).isShown());
    }

    @Test // 消息：列表显示内容和时间，点一条打开它
    public void messagesListAndDetail() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        click(main, R.id.layout_msg);
        NewsListActivity news = next(NewsListActivity.class);
        ListView list = news.findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 3));
        // Messages are listed newest first, which is the reverse of the table order (indices 2, 1,
        // 0). Each row shows its content and then its time.
        assertEquals(Arrays.asList("消息", "张小明已分配学位：城东第一小学。", date("messages", 2),
                "张小明的入学申请资料审核通过。", date("messages", 1), "张小明的入学申请已提交，等待审核。", date("messages", 0)),
                Screens.visibleTexts(news));
        assertFalse(news.findViewById(R.id.img_nodata).isShown());

        list.performItemClick(list.getChildAt(0), 0, 0);
        NewsinfoActivity info = next(NewsinfoActivity.class);
        assertEquals(Arrays.asList("学位分配"), Screens.visibleTexts(info));
        String page = webPage(info);
        assertTrue(page, page.contains("学位分配") && page.contains(date("messages", 2)) && page.contains("张小明已分配学位：城东第一小学。"));
    }

    @Test // 没有消息的用户看到空白图
    public void noMessagesShowEmptyPicture() throws Exception {
        // Removes the seeded message at index 3. The test then expects the second user's list to
        // be empty, showing the empty picture instead of rows.
        server.db().getAsJsonArray("messages").remove(3);
        MainActivity main = login("13800000002", "xyz789");
        click(main, R.id.layout_msg);
        NewsListActivity news = next(NewsListActivity.class);
        assertTrue(Screens.idleUntil(() -> news.findViewById(R.id.img_nodata).isShown()));
        assertEquals(0, ((ListView) news.findViewById(R.id.listView)).getCount());
    }

    @Test // 帮助：标题列表，点开显示 Help/getInfo 的内容
    public void helpTitlesAndText() throws Exception {
        MainActivity main = login("13800000001", "abc123");
        click(main, R.id.layout_help);
        HelpActivity help = next(HelpActivity.class);
        ListView list = help.findViewById(R.id.listView);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 3));
        // The help screen opens a list of three titles. Tapping one opens the shared article
        // screen with fromType 2.
        assertEquals(Arrays.asList("用户手册", "如何注册和登录", "如何提交入学申请", "如何查看审核进度"), Screens.visibleTexts(help));
        list.performItemClick(list.getChildAt(2), 2, 2);
        ArticleinfoActivity article = next(ArticleinfoActivity.class);
        assertEquals(2, article.getIntent().getIntExtra("fromType", -1));
        assertEquals(Arrays.asList("如何查看审核进度"), Screens.visibleTexts(article));
        String page = webPage(article);
        assertTrue(page, page.contains(date("helps", 2)) && page.contains("在首页“进度查询”中点击申请记录，即可查看每一步的审核结果。"));
    }

    @Test // 关闭的主页面放开它的标签栏，仍开着的主页面照常切换标签
    public void closedMainScreenReleasesItsTabBar() throws Exception {
        MainActivity alive = login("13800000001", "abc123");
        // A second main screen is taken through its whole lifecycle up to destroy. Afterwards
        // exactly one TabBar.RedDotReceiver may stay registered, the one belonging to the living
        // screen.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof TabBar.RedDotReceiver).count());
        ((ViewPager) alive.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        assertTrue(Screens.idleUntil(() -> ((ViewGroup) tab(alive, 3).getChildAt(0)).getChildAt(0).isEnabled()));
        assertEquals(3, selectedTab(alive));
    }

    @Test // 新页面显示加载框时，上一页面的加载框随之关闭
    public void loadingDialogOfThePreviousScreenCloses() {
        // Two bare activities each show the loading dialog. Showing it for the second one must
        // dismiss the one shown for the first.
        LlwyLoadingDialogUtil.show(start(Activity.class), true);
        Dialog previous = ShadowDialog.getLatestDialog();
        LlwyLoadingDialogUtil.show(start(Activity.class), true);
        assertFalse(previous.isShowing());
    }
}
