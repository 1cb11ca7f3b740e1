package com.cytebex.hpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.cytebex.hpzs.base.activity.MainActivity;
import com.cytebex.hpzs.base.widget.dialog.LlwyLoadingDialogUtil;
import com.cytebex.hpzs.functions.login.activity.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Collectors;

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

    /** The app's process ends with the test: the loading dialog it keeps is forgotten, not closed by the next test. */
    @After
    public void forgetLoadingDialog() throws ReflectiveOperationException {
        Field dialog = LlwyLoadingDialogUtil.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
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

    /** The texts of the activity's TextViews (fields and buttons too) with the ids, joined by single spaces. */
    protected static String text(Activity activity, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> ((TextView) activity.findViewById(id)).getText())
                .collect(Collectors.joining(" "));
    }

    /** The main screen's tab at the index (0 首页, 1 入学申请, 2 学校, 3 招生政策, 4 我的): the view a tap clicks. */
    protected static ViewGroup tab(MainActivity main, int index) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabbar)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) bar.getChildAt(index)).getChildAt(1);
    }

    /** The row's values of the keys, as strings joined by single spaces. */
    protected static String fields(JsonObject row, String... keys) {
        return Arrays.stream(keys).map(key -> row.get(key).getAsString()).collect(Collectors.joining(" "));
    }

    /** Waits until the screen has asked for another activity, checks its class and starts it. */
    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        assertTrue("no activity started", Screens.idleUntil(
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = Screens.nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Screens.launch(intent);
    }

    /** Waits until the activity has asked for a result from the given screen, and starts that screen with its intent. */
    protected static <T extends Activity> T forResult(Activity from, Class<T> cls) throws Exception {
        assertTrue(Screens.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null));
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Screens.nextStarted();
        return Screens.launch(intent);
    }

    /** Waits until the screen has finished, and hands its result back to the activity that asked for it. */
    protected static void answer(Activity from, Activity screen) {
        assertTrue(Screens.idleUntil(screen::isFinishing));
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The last row of the server's table. */
    protected JsonObject last(String table) {
        JsonArray rows = server.db().getAsJsonArray(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /** Waits until the screen's WebView has been given its page, and returns the page. */
    protected static String webPage(Activity activity) {
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(Screens.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Whether the view shows a picture Glide loaded from the server, not its placeholder. */
    protected static boolean showsLoadedPicture(ImageView view) {
        Drawable d = view.getDrawable();
        return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
    }

    /** Waits until the view shows a picture Glide loaded from the server. */
    protected static void expectLoadedPicture(ImageView view) {
        assertTrue(Screens.idleUntil(() -> showsLoadedPicture(view)));
    }

    /** Waits until the latest toast reads the given text. */
    protected static void expectToast(String text) {
        Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The device's media store, as far as a camera intent with a file output needs it: a targetSdk-23 app's
     * file Uri is scanned through it when the intent is sent, and keeps its path.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void installDevice() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A real small JPEG picture in a temporary file. */
    protected static File picture(int color) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the camera request the activity made: the camera writes the picture to the requested output. */
    protected static void answerCamera(Activity activity, File picture) throws IOException {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Screens.nextStarted();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** Answers the gallery request the activity made with the given picture. */
    protected static void answerGallery(Activity activity, File picture) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        Screens.nextStarted();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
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
