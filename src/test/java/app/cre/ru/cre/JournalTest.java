/*
 * Drives the journal screens end to end under Robolectric, checking each outcome both on screen
 * and in the data lists of `server` (store_orders, print_orders, users). Each test opens a screen,
 * follows the activity the app starts next through `next` or `Start.waitForNext` and `Start.open`,
 * and uses `waitUntil` to wait out asynchronous loads. Purchases are made to succeed by putting a
 * `PaidIabHelper` where the screen takes its billing helper. The static
 * `SubscribeActivity.mHelper` is shared across screens, so it is set just before the buy click
 * that must succeed. Result code 890 is then handed up by hand, from pay to subscribe to the
 * caller, with `receiveResult`.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.screens.InfoActivity;
import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.disable_ads.DisableAdsActivity;
import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.screens.subscribe.PayActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.inappbilling.PaidIabHelper;
import stubserver.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Journal issues and their articles, the subscribe and pay screens, the print subscription and disabling ads. */
public class JournalTest extends AppTest {

    @Test
    public void journalIssuesFollowTheSpinnerAndOpenTheirArticles() throws Exception {
        MainActivity main = openMain();
        openSection(main, "Журнал");
        Spinner spinner = main.findViewById(R.id.sp_journal);
        RecyclerView issues = main.findViewById(R.id.rv_fr_news);
        // Both the spinner's adapter and the issue list fill asynchronously, so the test waits for
        // both before counting spinner entries or picking one.
        assertTrue(waitUntil(() -> spinner.getAdapter() != null && issues.getChildCount() > 0));
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("#11 Ноябрь 2023", spinner.getAdapter().getItem(1));

        // Picking entry 1 in the spinner must move the issue list so that issue 1 becomes the
        // first visible item.
        spinner.setSelection(1);
        LinearLayoutManager layout = (LinearLayoutManager) issues.getLayoutManager();
        assertTrue("the list jumps to the picked issue", waitUntil(() -> layout.findFirstVisibleItemPosition() == 1));
        // Scrolling one list width sideways moves from issue 1 to issue 2, and the spinner
        // selection must follow. Together with the step above, this shows the spinner and the list
        // are kept in step in both directions.
        issues.scrollBy(issues.getWidth(), 0);
        assertTrue("the spinner follows the list", waitUntil(() -> spinner.getSelectedItemPosition() == 2));

        // Position 2 is the issue the list now shows, so the article's date label below reads that
        // issue's label, "#10 Октябрь 2023".
        Activity paper = openArticle(main, 2, "Инвестиции в коммерческую недвижимость");
        // The article body is shown only once loaded, so the title and date are read after it
        // appears.
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news))));
        assertTrue(((TextView) paper.findViewById(R.id.tvTitle_act_paper)).getText().toString().contains("Инвестиции в коммерческую недвижимость"));
        assertEquals("#10 Октябрь 2023", ((TextView) paper.findViewById(R.id.tvDate_act_paper)).getText().toString());
    }

    @Test
    public void paidPurchaseFromALockedArticleReportsItAndOpensTheArticle() throws Exception {
        // A logged-in user who has bought nothing sees the paid article at issue 0 as locked.
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        openSection(main, "Журнал");
        assertTrue(waitUntil(() -> ((RecyclerView) main.findViewById(R.id.rv_fr_news)).getChildCount() > 0));
        Activity paper = openArticle(main, 0, "Склады: дефицит площадей");
        assertTrue("a paid article is locked", waitUntil(() -> shown(paper.findViewById(R.id.lay_limit))));
        paper.findViewById(R.id.btn_sub).performClick();
        // `Start.waitForNext` waits, with a limit of 10, for the intent the screen starts, and
        // `Start.open` builds the activity from it. The intent is kept so the result can later be
        // routed back to this screen.
        Intent subscribeIntent = Start.waitForNext(paper, 10);
        SubscribeActivity subscribe = (SubscribeActivity) Start.open(subscribeIntent);
        Button threeMonths = subscribe.findViewById(R.id.btn_sub_3);
        // The three-month button turns enabled only after the billing check reports nothing
        // bought.
        assertTrue("offered while nothing is bought", waitUntil(threeMonths::isEnabled));

        threeMonths.performClick();
        Intent payIntent = Start.waitForNext(subscribe, 10);
        PayActivity pay = (PayActivity) Start.open(payIntent);
        Button buy = pay.findViewById(R.id.btn_sub);
        // With the billing helper the screen starts with, the click disables the button while the
        // purchase is tried. The purchase then fails: the button comes back, the screen stays open
        // and no store order reaches the server.
        buy.performClick();
        assertFalse(buy.isEnabled());
        assertTrue("unpaid: the buy button comes back", waitUntil(buy::isEnabled));
        assertFalse(pay.isFinishing());
        assertEquals(0, server.data.list("store_orders").length());

        // Putting the paid helper in the static field makes the next purchase succeed. Because the
        // field is static, it also reaches the pay screen that is already open.
        PaidIabHelper paid = new PaidIabHelper();
        SubscribeActivity.mHelper = paid;
        buy.performClick();
        assertTrue(waitUntil(pay::isFinishing));
        // A successful purchase records a three-month order for user 1 and marks that user as
        // purchased on the server. It also sets the local `ItemInfo` flag before the pay screen
        // finishes with 890.
        JSONObject order = server.data.list("store_orders").getJSONObject(0);
        assertEquals(3, order.getInt("months"));
        assertEquals(1, order.getLong("id_user"));
        assertEquals(1, server.data.byId("users", 1).getInt("purchased"));
        assertEquals(1, new ItemInfo().getPurchased());
        assertEquals(890, shadowOf(pay).getResultCode());

        // The result is passed on by hand: subscribe finishes with the same 890, and that result
        // is handed to the article, which then reloads unlocked.
        shadowOf(subscribe).receiveResult(payIntent, 890, null);
        assertTrue(subscribe.isFinishing());
        assertEquals(890, shadowOf(subscribe).getResultCode());
        shadowOf(paper).receiveResult(subscribeIntent, 890, null);
        assertTrue("the article reloads, now open", waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news))));
        assertTrue(((TextView) paper.findViewById(R.id.tvTitle_act_paper)).getText().toString().contains("Склады: дефицит площадей"));

        // A fresh subscribe screen gets the paid helper after `create()` and before `start()`, so
        // that helper is in place for the rest of the lifecycle. Its purchase check then sets the
        // static subscribed flag and the SKU asserted below.
        ActivityController<SubscribeActivity> again = Robolectric.buildActivity(SubscribeActivity.class, subscribeIntent).create();
        SubscribeActivity.mHelper = paid;
        again.start().postCreate(null).resume().visible();
        settle();
        assertTrue(SubscribeActivity.mSubscribedToInfiniteNews);
        assertEquals("subscribe_3_months", SubscribeActivity.mSubscribeMonthsSku);
        assertFalse("a bought subscription is not offered again", again.get().findViewById(R.id.btn_sub_3).isEnabled());
    }

    @Test
    public void paidPurchaseFromTheOfferScreenOpensMainAndTheNextStartSkipsTheOffer() throws Exception {
        logIn("ivan@example.ru", "secret1");
        // `launch` runs the loading screen. For a logged-in user without a subscription, the next
        // screen is the offer, `InfoActivity`.
        Activity offer = next(launch());
        assertTrue(offer instanceof InfoActivity);
        offer.findViewById(R.id.btn_sub).performClick();
        SubscribeActivity subscribe = (SubscribeActivity) next(offer);
        Button twelveMonths = subscribe.findViewById(R.id.btn_sub_12);
        assertTrue(waitUntil(twelveMonths::isEnabled));
        twelveMonths.performClick();
        PayActivity pay = (PayActivity) next(subscribe);
        // The paid helper is set only on reaching the pay screen, so the earlier screens load with
        // the default one.
        SubscribeActivity.mHelper = new PaidIabHelper();
        pay.findViewById(R.id.btn_sub).performClick();

        // Bought from the offer screen, the pay screen starts `MainActivity` and finishes, instead
        // of returning a result as it does from an article.
        Intent main = Start.waitForNext(pay, 10);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(pay.isFinishing());
        // The order reaches the server asynchronously, so the test waits for it. Its 12 months
        // come from the twelve-month button.
        assertTrue(waitUntil(() -> server.data.list("store_orders").length() > 0));
        assertEquals(12, server.data.list("store_orders").getJSONObject(0).getInt("months"));
        // A second launch skips the offer and lands in the main screen, since the server now
        // records the purchase.
        assertTrue("a subscriber starts straight in the main screen", next(launch()) instanceof MainActivity);
    }

    @Test
    public void printSubscriptionFromTheJournalChecksTheFormAndSendsTheOrder() throws Exception {
        MainActivity main = openMain();
        openSection(main, "Журнал");
        // No `logIn` here: the print subscription is open to anonymous users, and its button shows
        // once the journal section is up.
        assertTrue(waitUntil(() -> shown(main.findViewById(R.id.btn_sign_up_fr_journals))));
        main.findViewById(R.id.btn_sign_up_fr_journals).performClick();
        SubscribeActivity subscribe = (SubscribeActivity) next(main);
        Button twelve = subscribe.findViewById(R.id.btn_journal_12);
        // The print button appears only after the prices load; its label carries the twelve-month
        // price of 8900 ₽.
        assertTrue("print prices loaded", waitUntil(() -> shown(twelve)));
        assertEquals("Печатный журнал на 12 мес. — 8900 ₽", twelve.getText().toString());
        twelve.performClick();
        // Tapping a print option opens the order form as a dialog, found as the latest dialog once
        // it is showing.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog form = ShadowDialog.getLatestDialog();
        TextView error = form.findViewById(R.id.tx_error);

        // An empty form marks all three required fields and shows the general error.
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("Заполните обязательные поля", error.getText().toString());
        assertTrue(errorMarkShown(form, R.id.ed_name) && errorMarkShown(form, R.id.ed_phone) && errorMarkShown(form, R.id.ed_email));

        type(form, R.id.ed_name, "Иван Петров");
        type(form, R.id.ed_phone, "+79161234567");
        // "ivan@example" has no domain dot and is rejected as an e-mail. Only the e-mail mark
        // stays; the now-filled name loses its mark.
        type(form, R.id.ed_email, "ivan@example");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("Введите правильный e-mail", error.getText().toString());
        assertTrue(errorMarkShown(form, R.id.ed_email));
        assertFalse(errorMarkShown(form, R.id.ed_name));

        type(form, R.id.ed_email, "ivan@example.ru");
        // With the e-mail now valid, "+7916" is too short and fails as a phone number.
        type(form, R.id.ed_phone, "+7916");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("Введите правильный телефон", error.getText().toString());
        // The condition never holds, so this only waits out the limit of 1. That gives a wrongly
        // sent order time to reach the server before the count is checked.
        Start.waitUntil(() -> false, 1);
        assertEquals("nothing sent for a wrong form", 0, server.data.list("print_orders").length());

        type(form, R.id.ed_phone, "+79161234567");
        form.findViewById(R.id.btnOk).performClick();
        // A valid form is sent. The wait needs both a new dialog replacing the form (the
        // confirmation) and the stored order.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != form && server.data.list("print_orders").length() > 0));
        JSONArray orders = server.data.list("print_orders");
        assertEquals(1, orders.length());
        assertEquals("Иван Петров", orders.getJSONObject(0).getString("name"));
        assertEquals("+79161234567", orders.getJSONObject(0).getString("phone"));
        assertEquals(12, orders.getJSONObject(0).getInt("months"));
        // The confirmation repeats the price. `server.schemes` shows the SubscribeProcess request
        // was made over https.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("8900 ₽"));
        assertEquals("https", server.schemes.get("SubscribeProcess"));

        // a form closed before the answer comes shows nothing; the order still goes
        twelve.performClick();
        // The latest dialog must be the form again, told apart from the earlier confirmation by
        // having an OK button.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null));
        Dialog closed = ShadowDialog.getLatestDialog();
        type(closed, R.id.ed_name, "Иван Петров");
        type(closed, R.id.ed_phone, "+79161234567");
        type(closed, R.id.ed_email, "ivan@example.ru");
        // Cancel is tapped right after OK, before the answer. `settle` lets the request finish,
        // and the order count goes from 1 to 2.
        closed.findViewById(R.id.btnOk).performClick();
        closed.findViewById(R.id.btnCancel).performClick();
        settle();
        assertEquals(2, server.data.list("print_orders").length());
    }

    @Test
    public void disableAdsRowBuysTheAdFreeOptionAndHidesItself() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        openSection(main, "Настройки");
        View row = main.findViewById(R.id.lt_switch_ads_fr_opt);
        // The disable-ads row is shown only to a logged-in user whose ads are still on.
        assertEquals("offered to a logged-in user with ads on", View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent intent = Start.waitForNext(main, 10);
        DisableAdsActivity disable = (DisableAdsActivity) Start.open(intent);
        Button buy = disable.findViewById(R.id.btn_disable_ads);
        assertTrue(waitUntil(buy::isEnabled));

        // The first click uses the default helper, so nothing is bought: the button comes back,
        // the screen stays and the ad-free flag remains 0.
        buy.performClick();
        assertTrue("unpaid: nothing changes", waitUntil(buy::isEnabled));
        assertFalse(disable.isFinishing());
        assertEquals(0, AdModel.getInstance().getUserAdvFree());

        // This screen gets the paid helper through `into`, not through the static field the
        // subscribe screens use.
        new PaidIabHelper().into(disable);
        buy.performClick();
        // Success finishes the screen with 890 and sets the ad-free flag in the `AdModel`
        // singleton. Once the main screen receives that result, the row hides itself.
        assertTrue(waitUntil(disable::isFinishing));
        assertEquals(890, shadowOf(disable).getResultCode());
        assertEquals(1, AdModel.getInstance().getUserAdvFree());
        shadowOf(main).receiveResult(intent, 890, null);
        assertEquals(View.GONE, row.getVisibility());
    }

    /** Taps the issue at position in the Journal section, then the article of that title in its list. */
    private Activity openArticle(MainActivity main, int position, String title) throws InterruptedException {
        ((RecyclerView) main.findViewById(R.id.rv_fr_news)).findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity rubric = next(main);
        assertTrue(rubric instanceof RubricActivity);
        RecyclerView articles = rubric.findViewById(R.id.rv_fr_news);
        // Each poll scrolls the article list 200 px down, since the wanted article may sit below
        // the rows on screen. `find` matches titles by substring.
        assertTrue(waitUntil(() -> {
            articles.scrollBy(0, 200);
            return find(articles, title) != null;
        }));
        // `find` returns the inner `TextView`; `click` climbs to the clickable row around it.
        click(find(articles, title));
        Activity paper = next(rubric);
        assertTrue(paper instanceof PaperActivity);
        return paper;
    }

    /**
     * `setup()` runs the whole start of the lifecycle, and each call builds a new instance, so a
     * second launch checks a fresh app start.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Picks a section in the drawer as the user does. */
    private static void openSection(MainActivity main, String title) throws InterruptedException {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = null;
        // The loop does not stop at a match, so if two drawer items share a title the last one is
        // picked.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).getTitle().toString().equals(title)) item = nav.getMenu().getItem(i);
        }
        assertNotNull("no drawer item " + title, item);
        // Calls the activity's drawer listener directly with the found item, as a tap on it would.
        main.onNavigationItemSelected(item);
        // The condition never holds, so this waits out the default limit to let the section load;
        // the result is ignored.
        waitUntil(() -> false);
    }

    /**
     * Searches depth first and returns the first `TextView` whose text contains `text`, or null if
     * none does. A longer title containing the searched one also matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row that holds the view, as a tap on it does. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * `setText` replaces the whole field, so typing again overwrites the earlier value rather than
     * adding to it.
     */
    private static void type(Dialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static boolean errorMarkShown(Dialog form, int id) {
        // The error mark is taken as the second child of the field's parent, and it counts as
        // shown only when `VISIBLE`.
        ViewGroup field = (ViewGroup) form.findViewById(id).getParent();
        return field.getChildAt(1).getVisibility() == View.VISIBLE;
    }
}
