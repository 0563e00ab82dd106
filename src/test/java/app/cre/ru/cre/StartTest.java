/*
 * Robolectric tests of the app's start path, from the LoadingActivity launch to either the offer
 * screen or the main screen, depending on whether logIn ran first. They also cover the main
 * screen's drawer sections, the header exchange rates, the discussion badge, the toolbar search
 * and the back-press handling. Expected values come from the test server's JSON (server.data).
 * Some tests edit that JSON before openMain so the main screen is built from the changed lists.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.cre.ru.cre.screens.InfoActivity;
import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.OptionsFragment;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.account.LoginFragment;
import app.cre.ru.cre.screens.comments.DiscussionFragment;
import app.cre.ru.cre.screens.gamers.GamersFragment;
import app.cre.ru.cre.screens.journals.JournalFragment;
import app.cre.ru.cre.screens.media.GalleryFragment;
import app.cre.ru.cre.screens.media.VideoFragment;
import app.cre.ru.cre.screens.objects.ObjectsFragment;
import app.cre.ru.cre.screens.papers.FavoritesFragment;
import app.cre.ru.cre.screens.papers.NewsFragment;
import app.cre.ru.cre.screens.search.SearchActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Uses the launcher intent so LoadingActivity starts as it would from the home screen, and
     * setup() drives it through create, start and resume, which is where its start-up call begins.
     */
    private Activity launch() {
        return Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void splashOpensOfferScreenOnFirstLaunchAndMainForSubscriber() throws Exception {
        // With nobody logged in, the splash moves on to InfoActivity, whose tx_sb text must equal
        // info.start_text from the server data.
        Activity info = next(launch());
        assertTrue(info instanceof InfoActivity);
        assertEquals(server.data.root().getJSONObject("info").getString("start_text"),
                ((TextView) info.findViewById(R.id.tx_sb)).getText().toString());
        // Start-up has already filled the static menu list with 13 entries, the same count the
        // drawer test expects.
        assertEquals(13, app.cre.ru.cre.utilities.CommonUtilities.menuItemsArray.size());

        // After logging in as the account the test name calls a subscriber, a new launch skips the
        // offer screen.
        logIn("olga@example.ru", "secret2");
        assertTrue(next(launch()) instanceof MainActivity);
    }

    @Test
    public void failedStartUpCallShowsErrorAndStays() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With the proxy port at 1 the test expects the start-up call to fail; finally restores
        // the old value so later tests reach the server again.
        System.setProperty("http.proxyPort", "1");
        try {
            Activity splash = launch();
            // The failure arrives asynchronously, so the toast is awaited rather than checked at
            // once.
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(splash.getString(R.string.just_error), ShadowToast.getTextOfLatestToast());
            // The splash starts no next activity within the wait; it stays after the error.
            assertNull(stubserver.Start.waitForNext(splash, 3));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void offerScreenSubscribeOpensLoginOrSubscribe() throws Exception {
        Activity info = next(launch());
        info.findViewById(R.id.btn_sub).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after logging in sees
        // only the second click's intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The same InfoActivity now opens SubscribeActivity, so the button reads the login state
        // at click time.
        logIn("ivan@example.ru", "secret1");
        info.findViewById(R.id.btn_sub).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerListsSectionsAndOpensEach() throws Exception {
        MainActivity main = openMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(13, menu.size());
        assertEquals("Главное", menu.getItem(0).getTitle().toString());
        // Position 12 is the app's own sign-up entry from resources, not a title from the server
        // menu.
        assertEquals(main.getString(R.string.signup_menu), menu.getItem(12).getTitle().toString());
        // The expected fragment for each drawer position; the first four sections all open
        // NewsFragment.
        Class<?>[] fragments = {NewsFragment.class, NewsFragment.class, NewsFragment.class, NewsFragment.class,
                GalleryFragment.class, VideoFragment.class, GamersFragment.class, ObjectsFragment.class,
                JournalFragment.class, DiscussionFragment.class, FavoritesFragment.class, OptionsFragment.class,
                LoginFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            assertTrue(menu.getItem(i).getTitle() + " has an icon", menu.getItem(i).getIcon() != null);
            // performIdentifierAction runs the item's action as a tap would, through the drawer's
            // selection listener.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            // settle() runs before the lookup so that frameMain_cm holds the fragment this item
            // chose.
            settle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
            assertEquals(menu.getItem(i).getTitle().toString(), fragments[i], shown.getClass());
        }
    }

    @Test
    public void headerShowsRatesColouredBySign() throws Exception {
        MainActivity main = openMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView change1 = nav.getHeaderView(0).findViewById(R.id.tvChanges1_nav_header_main);
        TextView triangle2 = nav.getHeaderView(0).findViewById(R.id.tvChangesTriangle2_nav_header);
        assertEquals("USD", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvValute1_nav_header_main)).getText().toString());
        // The first rate's change is positive, so it must be green; the second rate is expected to
        // fall, giving a red down triangle.
        assertEquals("+0.35", change1.getText().toString());
        assertEquals(main.getResources().getColor(R.color.text_color_valute_green), change1.getCurrentTextColor());
        assertEquals(main.getString(R.string.triangle_down_valute), triangle2.getText().toString());
        assertEquals(main.getResources().getColor(R.color.text_color_valute_red), triangle2.getCurrentTextColor());
        // Checking alpha rules out a resolved colour that is fully transparent and so invisible.
        assertTrue(Color.alpha(change1.getCurrentTextColor()) > 0);
    }

    @Test
    public void discussionBadgeShowsStoredCountForLoggedInUser() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        // The menu is rebuilt after logging in, and settle() lets the badge take the stored count.
        main.invalidateOptionsMenu();
        settle();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Index 9 is the discussion section, matching DiscussionFragment at position 9 in the
        // drawer test.
        android.view.View badge = MenuItemCompat.getActionView(menu.getItem(9));
        TextView count = badge.findViewById(R.id.tx_count);
        assertEquals(android.view.View.VISIBLE, badge.getVisibility());
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void oneSectionAndOneRateStartTheMainScreenWithTheSectionsTitle() throws Exception {
        // Only the first menu entry and the first rate are kept, and this must happen before
        // openMain builds the screen from these lists.
        server.data.root().put("menu", new JSONArray().put(server.data.list("menu").get(0)));
        server.data.root().put("currency", new JSONArray().put(server.data.list("currency").get(0)));
        Menu menu = ((NavigationView) openMain().findViewById(R.id.nav_view)).getMenu();
        assertEquals(1, menu.size());
        assertEquals("Главное", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void discussionBadgeFindsItsItemWhenTheMenuListsAccountBeforeIt() throws Exception {
        JSONArray menu = server.data.list("menu");
        // The menu becomes main page, an Account entry, then the discussion entry from the full
        // list's index 9.
        server.data.root().put("menu", new JSONArray().put(menu.get(0))
                .put(new JSONObject().put("alias", "Account").put("title", "Кабинет")).put(menu.get(9)));
        logIn("ivan@example.ru", "secret1");
        Menu drawer = ((NavigationView) openMain().findViewById(R.id.nav_view)).getMenu();
        // The discussion entry appears at index 1, so the badge has to be found there, not at the
        // index 9 it has in the full list.
        assertEquals("Обсуждения", drawer.getItem(1).getTitle().toString());
        assertEquals("2", ((TextView) drawer.getItem(1).getActionView().findViewById(R.id.tx_count)).getText().toString());
    }

    @Test
    public void toolbarSearchOpensSearchScreenAndBackNeedsTwoPresses() throws Exception {
        MainActivity main = openMain();
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("склад", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("склад", intent.getStringExtra("searchString"));
        search.collapseActionView();

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation so it is fully open at once; the listener is added
        // afterwards so the opening is not recorded.
        drawer.openDrawer(GravityCompat.START, false);
        // -1 marks that no state change has been seen yet.
        int[] state = {-1};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        // With the drawer open, back only starts closing it (STATE_SETTLING) and shows no exit
        // toast.
        main.onBackPressed();
        assertEquals("the drawer starts closing", DrawerLayout.STATE_SETTLING, state[0]);
        assertNull(ShadowToast.getLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, the first back press only shows the exit hint and the second one
        // finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.clickDoubleForExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
