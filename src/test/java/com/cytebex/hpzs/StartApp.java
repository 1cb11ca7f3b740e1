package com.cytebex.hpzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Robolectric is the host: it starts the backend replacement on a free
 * loopback port, points the app at it (`hpzs.server`), launches the manifest's launcher activity, follows the
 * activities it starts, prints each screen, and writes a PNG of the last screen to target/last-screen.png.
 * With -Dhpzs.mobile=... -Dhpzs.password=... it also logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("hpzs.server", server.url());
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = follow(Screens.launch(launcher));
            String mobile = System.getProperty("hpzs.mobile");
            if (mobile != null && screen.findViewById(R.id.btn_login) != null) {
                ((EditText) screen.findViewById(R.id.edit_username)).setText(mobile);
                ((EditText) screen.findViewById(R.id.edit_pwd)).setText(System.getProperty("hpzs.password", ""));
                screen.findViewById(R.id.btn_login).performClick();
                Screens.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                screen = follow(screen);
            }
            screenshot(screen, new File("target/last-screen.png"));
        } finally {
            server.stop();
            System.clearProperty("hpzs.server");
        }
    }

    /** Shows the screen, then each screen it starts in turn; returns the last one. */
    private static Activity follow(Activity screen) throws Exception {
        while (true) {
            Screens.idleFor(2500);
            Intent next = Screens.nextStarted();
            if (screen.isFinishing() && next == null) {
                Screens.idleFor(2000);
                next = Screens.nextStarted();
            }
            if (next == null || next.getComponent() == null) {
                print(screen);
                return screen;
            }
            print(screen);
            screen = Screens.launch(next);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " | " + screen.getTitle());
        for (String text : Screens.visibleTexts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }

    private static void screenshot(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // A picture Glide loaded cross-fades from its placeholder from its first draw on: draw until the screen settles.
        Bitmap last = null;
        for (int i = 0; i < 5 && (last == null || !last.sameAs(bitmap)); i++) {
            last = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            root.draw(new Canvas(bitmap));
            Screens.idleFor(400);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
