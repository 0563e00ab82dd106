package app.cre.ru.cre;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.cre.ru.cre.internet.account.RequestAuth;
import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.ads.AdViews;
import stubserver.Start;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The host for the tests: Robolectric with the stub server in-process, its data back at the seed
 * files, and the app's start-up lists and ad state emptied as on a fresh launch.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void setUpHost() throws Exception {
        server = Start.host();
        server.data.reset();
        server.schemes.clear();
        CommonUtilities.menuItemsArray = new ArrayList<>();
        CommonUtilities.arrayValuta = new ArrayList<>();
        CommonUtilities.arrayListGallery = new ArrayList<>();
        freshEventBus();
        // The ad singletons start empty, as in a new process.
        for (Class<?> type : new Class<?>[]{AdViews.class, AdModel.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Screens of earlier tests are never stopped: a new bus keeps their fragments from taking this test's events. */
    @After
    public void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * The app builds an OkHttp client for each request, and each client's pool thread waits five minutes
     * before it looks again: woken once the test is over, it finds its pool empty and ends, so that the
     * threads of a whole run don't reach the machine's limit.
     */
    @After
    public void endConnectionPoolThreads() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("OkHttp ConnectionPool")) thread.interrupt();
        }
    }

    /** Logs in through the app's own Authorization request, as the login screen does. */
    protected void logIn(String email, String password) throws InterruptedException {
        new RequestAuth((data, error, errorInfo) -> { }, email, password).execute();
        assertTrue("login", waitUntil(Users::checkUserAuth));
    }

    /** The splash as the launcher opens it, then the screen it opens (the offer screen's "skip" taken). */
    protected MainActivity openMain() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity next = Start.open(Start.waitForNext(splash, 20));
        if (!(next instanceof MainActivity)) {
            next.findViewById(R.id.btn_no_sub).performClick();
            next = Start.open(Start.waitForNext(next, 10));
        }
        return (MainActivity) next;
    }

    /** The screen that activity starts next, built and resumed. */
    protected Activity next(Activity activity) throws InterruptedException {
        Intent intent = Start.waitForNext(activity, 10);
        assertNotNull("no screen opened from " + activity.getClass().getSimpleName(), intent);
        return Start.open(intent);
    }

    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        return Start.waitUntil(condition, 10);
    }

    /** Lets the app's requests and what they post to the main looper run out. */
    protected static void settle() throws InterruptedException {
        Start.settle();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** The events that a subscriber threw on: the bus logs them and goes on. */
    protected static List<String> busFailures() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            if (item.type == Log.ERROR) out.add(item.msg + " " + item.throwable);
        }
        return out;
    }
}
