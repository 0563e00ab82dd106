/*
 * The start: the stub server in-process, then LoadingActivity under Robolectric (the host) as the phone's
 * launcher opens it; follows the app to the screen it opens, prints that screen and writes
 * target/start.png. Run by the README's start command (mvn test -Dtest=Start).
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.LoadingActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        host();
        Activity splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + "; stub server on port " + StubServer.start().port());
        Intent next = waitForNext(splash, 20);
        if (next == null) throw new AssertionError("The splash opened no screen");
        Activity screen = open(next);
        print(screen);
        screenshot(screen, "target/start.png");
    }

    /**
     * Readies the host for a run: the stub server, and a MediaPlayer that plays any source (a minute
     * long), as a phone's does.
     */
    public static StubServer host() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return StubServer.start();
    }

    /**
     * Idles the main looper while background work runs, until the activity starts another of the app's
     * screens (system intents, such as the permission request, are passed over).
     */
    public static Intent waitForNext(Activity activity, int seconds) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitUntil(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, seconds);
        return next[0];
    }

    /** Runs the main looper (with its delayed posts) and sleeps a little, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets the app's requests and what they post to the main looper run out (10 s at the most). */
    public static void settle() throws InterruptedException {
        int[] quietRounds = {0};
        waitUntil(() -> {
            boolean quiet = instance().quiet() && shadowOf(getMainLooper()).isIdle();
            quietRounds[0] = quiet ? quietRounds[0] + 1 : 0;
            return quietRounds[0] >= 3;
        }, 10);
    }

    private static StubServer instance() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws InterruptedException {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("Toolbar title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        View nav = activity.findViewById(R.id.nav_view);
        if (nav instanceof NavigationView) {
            Menu menu = ((NavigationView) nav).getMenu();
            StringBuilder items = new StringBuilder("Drawer:");
            for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append(']');
            System.out.println(items);
        }
        StringBuilder texts = new StringBuilder("Texts:");
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println(texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
