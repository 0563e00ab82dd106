/*
 * Tests the Settings section of MainActivity. It is opened from the drawer, and the tests check
 * its social-link rows, phone row, store link, about and advertising pages, font-size row, and the
 * disable-ads row. That row depends on the logged-in user and on a purchase made through the
 * billing helper. openSettings waits for either the options rows or the error text, so the same
 * helper serves online and offline tests. It also clears intents started while opening, so each
 * test reads only the intents from its own clicks.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.cre.ru.cre.screens.AboutActivity;
import app.cre.ru.cre.screens.ActivityFontSize;
import app.cre.ru.cre.screens.BrowserActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.OptionsFragment;
import app.cre.ru.cre.screens.disable_ads.DisableAdsActivity;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.inappbilling.PaidIabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings section: its rows, the pages and screens they open, and the disable-ads row. */
public class SettingsTest extends AppTest {

    /** The Settings item of the drawer tapped; returns once the settings answer is shown. */
    private View openSettings(MainActivity main) throws InterruptedException {
        for (int i = 0; i < CommonUtilities.menuItemsArray.size(); i++) {
            // The loop index i is passed as the menu item id, so this relies on drawer item ids
            // equalling positions in menuItemsArray.
            if (CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals("Settings")) {
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(i, 0);
            }
        }
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm) instanceof OptionsFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm).getView() != null));
        View view = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm).getView();
        RecyclerView social = view.findViewById(R.id.rv_fr_opt);
        // Either outcome ends the wait: rows for a working connection, the error text for
        // withoutConnectionSettingsShowError.
        assertTrue(waitUntil(() -> social.getChildCount() > 0 || shown(view.findViewById(R.id.tv_error_fr_news))));
        // Intents started while opening the section are dropped, so getNextStartedActivity later
        // returns only what the test's own clicks start.
        shadowOf(main).clearNextStartedActivities();
        return view;
    }

    private static String text(Activity activity, int id) {
        // Unlike PapersTest's helper, this one trims, since the page texts are compared without
        // surrounding whitespace.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void settingsListLinksPhoneAndPagesAndOpenEach() throws Exception {
        MainActivity main = openMain();
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialActivity");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // A dialer activity with an ACTION_DIAL filter for the tel scheme is registered so the
        // phone row finds a handler; rowsWithNothingToOpenDoNothing leaves it out to reach the
        // toast.
        pm.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, dial);
        View settings = openSettings(main);

        RecyclerView social = settings.findViewById(R.id.rv_fr_opt);
        // The section lists three social rows; the third, used in rowsWithNothingToOpenDoNothing,
        // has no url.
        assertEquals(3, social.getAdapter().getItemCount());
        assertEquals("ВКонтакте", ((TextView) social.getChildAt(0).findViewById(R.id.title_social_option)).getText().toString());
        assertEquals("+7 (495) 123-45-67", ((TextView) settings.findViewById(R.id.tv_tel_fr_opt)).getText().toString());
        // With nobody logged in, the disable-ads row stays hidden.
        assertFalse("no disable-ads row without a login", shown(settings.findViewById(R.id.lt_switch_ads_fr_opt)));

        social.getChildAt(1).findViewById(R.id.lt_social_option).performClick();
        Activity browser = next(main);
        assertTrue(browser instanceof BrowserActivity);
        // The browser screen's WebView is read as the first child of the content view, and the
        // shadow reports the last url it loaded.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.facebook.com/cre.ru", shadowOf(web).getLastLoadedUrl());

        settings.findViewById(R.id.lt_tel_fr_opt).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the shown number as the scheme-specific part of its tel uri.
        assertEquals("+7 (495) 123-45-67", call.getData().getSchemeSpecificPart());

        settings.findViewById(R.id.lt_send_complaint_fr_opt).performClick();
        // The complaint row opens the store page for the app's own package.
        assertEquals("market://details?id=app.cre.ru.cre", shadowOf(main).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.lt_about_fr_opt).performClick();
        Activity about = next(main);
        assertTrue(about instanceof AboutActivity);
        assertTrue(waitUntil(() -> shown(about.findViewById(R.id.tx_about))));
        assertEquals("О приложении", about.getTitle().toString());
        assertEquals("CRE — новости коммерческой недвижимости.", text(about, R.id.tx_about));

        settings.findViewById(R.id.lt_font_size_fr_opt).performClick();
        assertEquals(ActivityFontSize.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disableAdsRowOnlyForUserWhoSeesAdsAndGoesOnceBought() throws Exception {
        logIn("olga@example.ru", "secret2");
        // The first account is ad-free, so its settings show no disable-ads row.
        assertFalse("ad-free user", shown(openSettings(openMain()).findViewById(R.id.lt_switch_ads_fr_opt)));

        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        View settings = openSettings(main);
        View row = settings.findViewById(R.id.lt_switch_ads_fr_opt);
        assertTrue(shown(row));
        assertTrue("ads are shown", ((Switch) row.findViewById(R.id.switch_ads_fr_opt)).isChecked());

        row.performClick();
        // peek leaves the intent queued, so next(main) can still take the same started screen
        // while the request intent is kept for receiveResult.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity disable = next(main);
        assertTrue(disable instanceof DisableAdsActivity);
        // The billing helper is attached to the disable screen before its button is used, and the
        // button is waited on until it becomes enabled.
        new PaidIabHelper().into(disable);
        waitUntil(() -> disable.findViewById(R.id.btn_disable_ads).isEnabled());
        disable.findViewById(R.id.btn_disable_ads).performClick();
        assertTrue(waitUntil(disable::isFinishing));
        // The disable screen's result code is handed back to main through the recorded request, as
        // the system would do when the screen finishes.
        shadowOf(main).receiveResult(request, shadowOf(disable).getResultCode(), null);
        assertFalse(shown(row));
        // Opening the section again rebuilds it, and the row must still be hidden after the
        // purchase.
        assertFalse("the row stays away on the next visit", shown(openSettings(main).findViewById(R.id.lt_switch_ads_fr_opt)));
    }

    @Test
    public void rowsWithNothingToOpenDoNothing() throws Exception {
        MainActivity main = openMain();
        View settings = openSettings(main);
        RecyclerView social = settings.findViewById(R.id.rv_fr_opt);
        social.getChildAt(2).findViewById(R.id.lt_social_option).performClick();
        // A social row without a url starts nothing.
        assertNull("a link without url", shadowOf(main).getNextStartedActivity());

        settings.findViewById(R.id.lt_tel_fr_opt).performClick();
        // No dialer is registered in this test, so the phone tap starts nothing and shows the
        // error toast instead.
        assertNull("no dialer on the phone", shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.error_no_available_call_activity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advertisingOptionsPageShownWhileItExists() throws Exception {
        MainActivity main = openMain();
        View settings = openSettings(main);
        settings.findViewById(R.id.lt_ads_posibilities_fr_opt).performClick();
        Activity page = next(main);
        assertTrue(waitUntil(() -> shown(page.findViewById(R.id.tx_about))));
        assertEquals(main.getString(R.string.advertising_opt), page.getTitle().toString());
        assertEquals("Размещение рекламы: adv@cre.example", text(page, R.id.tx_about));

        JSONArray pages = server.data.list("pages");
        // Removing from the end keeps the indexes not yet visited from shifting.
        for (int i = pages.length() - 1; i >= 0; i--) {
            if (pages.getJSONObject(i).getString("alias").equals("advert_opps")) pages.remove(i);
        }
        // The same row now asks for a page the server no longer has, so the new screen shows the
        // server's not-found text.
        settings.findViewById(R.id.lt_ads_posibilities_fr_opt).performClick();
        Activity gone = next(main);
        assertTrue(waitUntil(() -> shown(gone.findViewById(R.id.tv_error_about))));
        assertEquals("Страница не найдена", text(gone, R.id.tv_error_about));
        assertFalse(shown(gone.findViewById(R.id.scroll_about)));
        // On the next visit the section leaves out the row for a page that no longer exists.
        assertFalse("no row for a missing page", shown(openSettings(main).findViewById(R.id.lt_ads_posibilities_fr_opt)));
    }

    @Test
    public void withoutConnectionSettingsShowError() throws Exception {
        MainActivity main = openMain();
        ShadowConnectivityManager cm = shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // A null active network makes the device appear offline, so opening the section shows the
        // no-internet text instead of the options.
        cm.setActiveNetworkInfo(null);
        View settings = openSettings(main);
        assertEquals(main.getString(R.string.text_error_no_internet),
                ((TextView) settings.findViewById(R.id.tv_error_fr_news)).getText().toString());
        assertFalse(shown(settings.findViewById(R.id.scroll_fr_opt)));
    }
}
