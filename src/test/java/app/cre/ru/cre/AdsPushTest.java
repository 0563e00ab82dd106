/*
 * Drives the app under Robolectric to check where ads appear, how the popup ad counts down, which
 * screens and events reach the analytics tracker, and how push messages turn into notifications
 * that open their targets. The helpers wait for a section's RecyclerView to load after a drawer
 * tap, drain an activity's started intents to find the popup, and search view trees for a
 * PublisherAdView so that a test can compare its ad unit id. The push tests pass key/value extras
 * to MessagingService, read the new notification's content intent, and launch the splash with it
 * to see what MainActivity starts next. The looper is paused, so popup and banner timers move only
 * when a test idles the main looper for a set time.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.cre.ru.cre.items.BaseItemModel;
import app.cre.ru.cre.screens.AdsPopupActivity;
import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.gamers.OnePeopleActivity;
import app.cre.ru.cre.screens.papers.NewsFragment;
import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.ads.AdSetter;
import app.cre.ru.cre.utilities.ads.MyAdView;
import app.cre.ru.cre.utilities.notification.InstanceIdService;
import app.cre.ru.cre.utilities.notification.MessagingService;
import stubserver.Start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads through the ads stand-in, analytics through the tracker stand-in, and push notifications. */
public class AdsPushTest extends AppTest {

    /**
     * The one-argument form waits for the list that the news-style sections use.
     */
    private static RecyclerView loadedList(MainActivity main) throws InterruptedException {
        return loadedList(main, R.id.rv_fr_news);
    }

    private static RecyclerView loadedList(MainActivity main, int id) throws InterruptedException {
        // A one-element array lets the lambda hand out the list it found, because a local captured
        // by a lambda must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("list loaded", waitUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
            // While the fragment transaction is still pending, the fragment or its view can be
            // missing; null just makes the condition try again.
            list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(id);
            // The list counts as loaded only once an adapter is set and at least one row is laid
            // out; an empty list keeps the wait going until waitUntil gives up and the assert
            // fails.
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > 0;
        }));
        return list[0];
    }

    /** Taps the drawer item of a menu alias; returns the new section's list once loaded. */
    private static RecyclerView openSection(MainActivity main, String alias) throws InterruptedException {
        return openSection(main, alias, R.id.rv_fr_news);
    }

    private static RecyclerView openSection(MainActivity main, String alias, int listId) throws InterruptedException {
        // The fragment shown now is kept so that the wait below can tell, by identity, when the
        // tapped section has replaced it.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
        // The index in menuItemsArray is passed as the menu item id, so the drawer's ids must
        // match those positions; if no alias matches, nothing is tapped and the wait below fails.
        for (int i = 0; i < CommonUtilities.menuItemsArray.size(); i++) {
            if (CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals(alias)) {
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(i, 0);
            }
        }
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm) != before));
        return loadedList(main, listId);
    }

    /** The popup that the activity started since last asked, or null; other started screens are passed over. */
    private static Intent popup(Activity activity) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // a later call sees only screens started after this one.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            // When more than one popup was started, the last one is returned.
            if (AdsPopupActivity.class.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    /**
     * Searches depth-first and returns the first banner in child order, or null.
     */
    private static PublisherAdView adIn(View view) {
        if (view instanceof PublisherAdView) return (PublisherAdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PublisherAdView ad = adIn(((ViewGroup) view).getChildAt(i));
                if (ad != null) return ad;
            }
        }
        return null;
    }

    /** The ad row's banner (the row AdSetter put at adv_lenta_pos 1), or null when its row is empty. */
    private static PublisherAdView rowAd(RecyclerView list) throws InterruptedException {
        // Scrolling first makes sure position 1 is bound, because a view holder exists only for a
        // laid-out position.
        list.scrollToPosition(1);
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        return adIn(list.findViewHolderForAdapterPosition(1).itemView);
    }

    /**
     * Null-safe, so a missing banner compares as a null unit id.
     */
    private static String unit(PublisherAdView ad) {
        return ad == null ? null : ad.getAdUnitId();
    }

    @Test
    public void adsShowOnListBannersPopupAndArticle() throws Exception {
        MainActivity main = openMain();
        loadedList(main);
        ViewGroup top = main.findViewById(R.id.ads_container);
        ViewGroup bottom = main.findViewById(R.id.bottom_container);
        // bottom.getChildAt(0) can be null at first; shown() treats null as not shown, so the wait
        // simply goes on.
        assertTrue(waitUntil(() -> top.getChildCount() > 0 && shown(top.getChildAt(0)) && shown(bottom.getChildAt(0))));
        assertEquals("/208566932/topBannerChanged", unit(adIn(top)));
        assertEquals("/208566932/bottomBanner", unit(adIn(bottom)));
        // Closing the top banner must hide only that one; the bottom banner stays visible.
        top.getChildAt(0).findViewById(R.id.close).performClick();
        assertFalse(shown(top.getChildAt(0)));
        assertTrue(shown(bottom.getChildAt(0)));

        // The popup is built from the intent MainActivity started for its first list.
        Activity popup = Robolectric.buildActivity(AdsPopupActivity.class, popup(main)).setup().get();
        TextView time = popup.findViewById(R.id.timeText);
        assertEquals("Осталось 5 с", time.getText().toString());
        // The countdown moves only because the paused looper is idled; one second of looper time
        // takes it from 5 to 4.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Осталось 4 с", time.getText().toString());
        assertEquals("/208566932/popupBanner", unit(adIn(popup.findViewById(R.id.content))));
        popup.findViewById(R.id.exit).performClick();
        assertTrue(popup.isFinishing());

        // News is opened first so that Analytics is the third list, the one that gets the ad row.
        openSection(main, "News");
        assertEquals("/208566932/bannerBetweenRow", unit(rowAd(openSection(main, "Analytics"))));

        // The popup's intent is cleared so that next(main) returns the article screen.
        shadowOf(main).clearNextStartedActivities();
        // Taps the first row of the Main list to open its article.
        openSection(main, "Main").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_click_item_news).performClick();
        Activity article = next(main);
        assertTrue(article instanceof PaperActivity);
        assertTrue(waitUntil(() -> adIn(article.findViewById(R.id.ads_container)) != null));
        assertEquals("/208566932/AboutOneArticleTop", unit(adIn(article.findViewById(R.id.ads_container))));
    }

    @Test
    public void bannersAndListAdsComeByTheirFirstAndStep() throws Exception {
        MainActivity main = openMain();
        // adv_mob_first 1, adv_mob_step 3: the top banner on lists 1 and 4; adv_lenta_first 3: the third list's ad row
        ViewGroup top = main.findViewById(R.id.ads_container);
        String[] sections = {"Main", "News", "Analytics", "Interview"};
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < sections.length; i++) {
            RecyclerView list = i == 0 ? loadedList(main) : openSection(main, sections[i]);
            // Each list adds "top" or "-", then "+row " or " ".
            seen.append(adIn(top) != null ? "top" : "-").append(rowAd(list) != null ? "+row " : " ");
        }
        // Lists 1 to 4 give "top ", "- ", "-+row " and "top ", joined into this string.
        assertEquals("top - -+row top ", seen.toString());
    }

    @Test
    public void popupOnFirstPageOnlyOncePerResume() throws Exception {
        MainActivity main = openMain();
        loadedList(main);
        // The first list is due, so its popup starts.
        assertNotNull("first list", popup(main));
        openSection(main, "News");
        assertNull("adv_popup_step 2: not due", popup(main));
        openSection(main, "Analytics");
        // With a step of 2 the lists due are 1, 3, 5 and so on; list 3 is due but is skipped
        // because a popup was already shown since the last resume.
        assertNull("due, but one was shown since the last resume", popup(main));
        // A pause and a resume lift the once-per-resume limit, so list 5 ("Main") shows a popup
        // while list 4 is not due.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        openSection(main, "Interview");
        assertNull(popup(main));
        openSection(main, "Main");
        assertNotNull(popup(main));
    }

    @Test
    public void popupClosesItselfWhenCountedDownAndIgnoresBack() throws Exception {
        MainActivity main = openMain();
        loadedList(main);
        Activity popup = Robolectric.buildActivity(AdsPopupActivity.class, popup(main)).setup().get();
        // Back is ignored, so the popup stays open.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        // Five seconds bring the count to zero, and the popup then finishes itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Осталось 0 с", ((TextView) popup.findViewById(R.id.timeText)).getText().toString());
        assertTrue(popup.isFinishing());

        // the banners' containers hide after adv_mob_time (30 s)
        View top = main.findViewById(R.id.ads_container);
        assertTrue(shown(top));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(shown(top));
    }

    @Test
    public void aFeedStepOfZeroPutsNoAdRowsInTheList() throws Exception {
        AdModel.getInstance().setLentaStep(0);
        ArrayList<BaseItemModel> items = new ArrayList<>(Arrays.asList(new BaseItemModel(), new BaseItemModel()));
        // A daemon thread with a 10-second join turns an insert that never returns into a failed
        // assert instead of a hung run.
        Thread insert = new Thread(() -> AdSetter.addAds(items, 1));
        insert.setDaemon(true);
        insert.start();
        insert.join(10000);
        assertFalse("still inserting", insert.isAlive());
        // The two items are unchanged and no ad rows were added.
        assertEquals(2, items.size());
    }

    @Test
    public void aNativeAppInstallAdIsShownOnAnAppInstallAdView() throws Exception {
        MyAdView ad = new MyAdView(RuntimeEnvironment.getApplication());
        ad.initLoader("/208566932/native");
        // Idling lets the posted load result run before the view's first child is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(ad.getChildAt(0) instanceof NativeAppInstallAdView);
    }

    @Test
    public void adFreeUserSeesNoAds() throws Exception {
        // This account is expected to see no banners and no popup.
        logIn("olga@example.ru", "secret2");
        MainActivity main = openMain();
        loadedList(main);
        // Settling first means any late ad load would already be in place before the null checks.
        settle();
        assertNull(adIn(main.findViewById(R.id.ads_container)));
        assertNull(adIn(main.findViewById(R.id.bottom_container)));
        assertNull(popup(main));
    }

    @Test
    public void screensAndEventsReachTheTracker() throws Exception {
        MainActivity main = openMain();
        // The Settings section uses its own list id; the tap on the social option in its first row
        // sends an event.
        openSection(main, "Settings", R.id.rv_fr_opt).getChildAt(0).findViewById(R.id.lt_social_option).performClick();

        List<String> hits = new ArrayList<>();
        for (Map<String, String> hit : ((ApplicationContext) RuntimeEnvironment.getApplication()).getDefaultTracker().getSentHits()) {
            // "&t" is the hit type: event hits are named category:action, and the other hits are
            // named by their screen name "&cd".
            String name = hit.get("&t").equals("event") ? hit.get("&ec") + ":" + hit.get("&ea") : hit.get("&cd");
            // Repeats in a row are dropped, so a screen reported twice in a row counts once.
            if (hits.isEmpty() || !hits.get(hits.size() - 1).equals(name)) hits.add(name);
        }
        assertEquals("[splash, screen_22, subscribe:screen22_skip, main, settings, social:social_вконтакте]", hits.toString());
    }

    private static Notification push(String... data) throws InterruptedException {
        Intent message = new Intent();
        // data holds alternating keys and values; an odd count runs past the end of the array.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before the push makes the notification at that index the new one.
        int before = shadowOf(nm).size();
        // Creates the service and delivers one start command with the message intent.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        assertTrue(waitUntil(() -> shadowOf(nm).size() > before));
        return shadowOf(nm).getAllNotifications().get(before);
    }

    /** The splash as a tap on the notification (or the system tray) opens it, then MainActivity. */
    private static MainActivity launch(Intent intent) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // Waits up to 20 s for the screen the splash starts, then builds and resumes it.
        Activity main = Start.open(Start.waitForNext(splash, 20));
        return (MainActivity) main;
    }

    private JSONObject token(String platform) {
        JSONArray tokens = server.data.list("push_tokens");
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject t = tokens.optJSONObject(i);
            // Returns the first stored token of that platform, or null.
            if (t.optString("platform").equals(platform)) return t;
        }
        return null;
    }

    @Test
    public void pushNotificationOpensItsArticleAndTokensAreRegistered() throws Exception {
        logIn("ivan@example.ru", "secret1");
        // The instance-id service sends the device token to the server before the splash is ever
        // launched.
        Robolectric.buildService(InstanceIdService.class).create().startCommand(0, 1);
        assertTrue(waitUntil(() -> token("") != null));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token("").getString("push_token"));
        // The token request must go to the server over https.
        assertEquals("https", server.schemes.get("TokenReg"));

        Notification n = push("obj_type", "1", "id", "2", "title", "Склады", "text", "Новый комплекс");
        assertEquals("Склады", shadowOf(n).getContentTitle().toString());
        assertEquals("Новый комплекс", shadowOf(n).getContentText().toString());
        // The notification's pending intent opens the splash, not the article directly.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());

        MainActivity main = launch(open);
        // After the splash, MainActivity itself starts the article named by the push: id 2 in
        // News.
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(PaperActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getLongExtra("id", 0));
        assertEquals("News", article.getStringExtra(app.cre.ru.cre.utilities.Transfers.TRANF_TYPE_ELEMENT));
        // Once the user is logged in, a second registration appears and is tied to user id 1.
        assertTrue(waitUntil(() -> token("1") != null));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token("1").getString("push_token"));
        assertEquals(1, token("1").getLong("id_user"));
        assertEquals("https", server.schemes.get("TokenReg"));
    }

    @Test
    public void eachPushKeepsItsOwnTargetAndAMissingTitleGetsTheDefault() throws Exception {
        Notification first = push("obj_type", "2", "id", "6", "title", "Аналитика", "text", "Прогноз");
        Notification second = push("obj_type", "502", "id", "1", "text", "Новый участник рынка");
        // The second push has no title, so it takes the app's default notification title.
        assertEquals(ApplicationContext.getAppContext().getString(R.string.notification_new),
                String.valueOf(shadowOf(second).getContentTitle()));
        // The first intent keeps id 6 and type 2 after the second push, and the string extras come
        // back as long and int values.
        assertEquals(6, shadowOf(first.contentIntent).getSavedIntent().getLongExtra("id_push", 0));
        assertEquals(2, shadowOf(first.contentIntent).getSavedIntent().getIntExtra("obj_type_push", 0));
        assertEquals(502, shadowOf(second.contentIntent).getSavedIntent().getIntExtra("obj_type_push", 0));
    }

    @Test
    public void pushTargetsBySection() throws Exception {
        // a section (no id) opens in MainActivity, and its first list shows no popup
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN).putExtra("obj_type_push", 2).putExtra("id_push", 0L));
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm) instanceof NewsFragment
                && "Аналитика".equals(String.valueOf(main.getTitle()))));
        loadedList(main);
        assertNull(popup(main));

        // opened from the system tray: the data come as string extras; a person opens its card
        Intent tray = new Intent(Intent.ACTION_MAIN).putExtra("obj_type", "502").putExtra("id", "1");
        Intent person = shadowOf(launch(tray)).getNextStartedActivity();
        assertEquals(OnePeopleActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1, person.getLongExtra("id", 0));
        assertEquals("m_people", person.getStringExtra("type"));

        // an unknown type opens nothing
        MainActivity other = launch(new Intent(Intent.ACTION_MAIN).putExtra("obj_type_push", 99).putExtra("id_push", 3L));
        loadedList(other);
        Intent started = shadowOf(other).getNextStartedActivity();
        // The only screen that may have been started is the popup for the first list.
        assertTrue(started == null || AdsPopupActivity.class.getName().equals(started.getComponent().getClassName()));
    }
}
