/*
 * Robolectric tests of the Players section, people and companies. They run on a tall
 * w360dp-h1600dp screen, so many list rows are laid out at once. launch() starts at the splash
 * screen with a launcher intent and keeps the MainActivity controller in `main`. openRow() then
 * stops the main screen while a person's or company's page is in front, and backTo() brings it
 * back, so those two need launch() to have run first. Lists are checked through expect(), which
 * polls the shown letter headers and names until they match. Pages and forms started by a screen
 * are found among its started intents by class and built with Start.open. Some tests change
 * server.data before launching in order to set up a case.
 */
package app.cre.ru.cre;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.gamers.EditPeopleActivity;
import app.cre.ru.cre.screens.gamers.GamersFragment;
import app.cre.ru.cre.screens.gamers.OnePeopleActivity;
import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.GetImageUser;
import app.cre.ru.cre.utilities.Transfers;
import stubserver.Start;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Players of the market: people and companies, one person's or company's page, adding and editing a person. */
@Config(qualifiers = "w360dp-h1600dp")
public class DirectoryTest extends AppTest {

    /**
     * Both the people and the companies lists use these ids: tx_a for the letter header and
     * fio_people_items for the name. One pair of ids therefore checks either list.
     */
    private static final int[] ROW = {R.id.tx_a, R.id.fio_people_items};
    /**
     * The expected order puts Cyrillic headers first and the Latin "A" last, each followed by the
     * names under it.
     */
    private static final List<String> PEOPLE = asList("Б", "Белова Мария", "Борисов Олег", "С", "Соколов Андрей", "A", "Adams John");
    private static final List<String> COMPANIES = asList("А", "Альфа Девелопмент", "В", "Вектор Ритейл", "С", "Северный склад", "D", "Delta Logistics");

    /**
     * This holds the controller from the latest launch(). openRow() and backTo() drive its
     * lifecycle.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void playersOpenOnThePushedTabAndLoadEachTabWhenItBecomesCurrent() throws Exception {
        // The push extra names the companies tab, so the section opens with tab 1 current and only
        // the companies load.
        MainActivity m = launch(new Intent().putExtra("obj_type_push", Transfers.getIdByEnum(Transfers.GamersCompany)));
        RecyclerView people = m.findViewById(R.id.rv_fr_news), companies = m.findViewById(R.id.rv_companies);
        expect(companies, COMPANIES);
        assertEquals(1, GamersFragment.numberTab);
        assertNull("people load only on their tab", people.getAdapter());
        // Back with no filter active is handled by both list fragments. busFailures() must stay
        // empty, meaning neither list failed on the event.
        m.onBackPressed();
        assertEquals("back is taken by both lists", asList(), busFailures());
        // Adding a person is offered only on the people tab. The item is hidden here and appears
        // after tab 0 is picked.
        assertFalse(toolbarItem(m, R.id.action_add_people).isVisible());

        ((TabLayout) m.findViewById(R.id.tabs_gamers)).getTabAt(0).select();
        expect(people, PEOPLE);
        assertEquals(0, GamersFragment.numberTab);
        assertTrue(toolbarItem(m, R.id.action_add_people).isVisible());
    }

    @Test
    public void peopleNarrowBySearchAndByTheCompanyOnAPersonsPageUntilBack() throws Exception {
        MainActivity m = openPlayers();
        FastScrollRecyclerView people = m.findViewById(R.id.rv_fr_news);
        expect(people, PEOPLE);
        // At a progress of 1, the fast scroller names the section of the last row, the Latin
        // header "A".
        assertEquals("A", people.scrollToPositionAtProgress(1f));

        MenuItem search = search(m, "директор");
        // The query "директор" matches more than names. Only Белова and Соколов are kept, each
        // still under their letter header.
        expect(people, asList("Б", "Белова Мария", "С", "Соколов Андрей"));
        search.collapseActionView();
        expect(people, PEOPLE);

        Activity card = openRow(m, people, "Соколов Андрей");
        waitUntil(() -> shown(card.findViewById(R.id.tx_company_people)));
        // Tapping the company on a person's page closes that page and filters the people list to
        // that company: Соколов and Adams.
        click(card, "Альфа Девелопмент");
        assertTrue(card.isFinishing());
        backTo();
        expect(people, asList("С", "Соколов Андрей", "A", "Adams John"));

        // Back on the main screen clears the company filter and restores the full list.
        m.onBackPressed();
        expect(people, PEOPLE);
        assertEquals("back is taken by both lists", asList(), busFailures());
    }

    @Test
    public void companiesNarrowBySearchAndByTheCityOrActivityOnACompanysPage() throws Exception {
        MainActivity m = openPlayers();
        ((TabLayout) m.findViewById(R.id.tabs_gamers)).getTabAt(1).select();
        RecyclerView companies = m.findViewById(R.id.rv_companies);
        expect(companies, COMPANIES);

        MenuItem search = search(m, "склад");
        expect(companies, asList("С", "Северный склад"));
        ((SearchView) search.getActionView()).setQuery("Нет такой", true);
        TextView empty = m.findViewById(R.id.tv_error_companies);
        assertTrue(waitUntil(() -> shown(empty)));
        assertEquals(m.getString(R.string.error_list_empty), empty.getText().toString());
        search.collapseActionView();
        expect(companies, COMPANIES);

        Activity card = openRow(m, companies, "Альфа Девелопмент");
        waitUntil(() -> texts(card.findViewById(R.id.rv_fr_news), R.id.title_item_news).size() == 3);
        // The company's page lists the articles that mention it, in the order 8, 5, 1.
        assertEquals(asList(title(8), title(5), title(1)), texts(card.findViewById(R.id.rv_fr_news), R.id.title_item_news));
        assertEquals("Девелопмент", ((TextView) card.findViewById(R.id.tx_activity_company)).getText().toString());
        assertEquals("+74951234500", ((TextView) card.findViewById(R.id.tx_phone_company)).getText().toString());
        // Tapping the city filters the companies to that city. Tapping the activity on Delta's
        // page below filters by activity in the same way.
        click(card, "Москва");
        backTo();
        expect(companies, asList("А", "Альфа Девелопмент", "В", "Вектор Ритейл"));

        m.onBackPressed();
        expect(companies, COMPANIES);
        Activity delta = openRow(m, companies, "Delta Logistics");
        waitUntil(() -> shown(delta.findViewById(R.id.tx_activity_company)));
        click(delta, "Брокеридж");
        backTo();
        expect(companies, asList("С", "Северный склад", "D", "Delta Logistics"));
    }

    @Test
    public void aCompanyWithoutACityShowsItsActivity() throws Exception {
        // Company 3 gets city_id 0 before launch. The page opened must hide the city line and
        // still show the activity.
        server.data.byId("companies", 3).put("city_id", 0);
        MainActivity m = openPlayers();
        ((TabLayout) m.findViewById(R.id.tabs_gamers)).getTabAt(1).select();
        RecyclerView companies = m.findViewById(R.id.rv_companies);
        expect(companies, COMPANIES);
        Activity card = openRow(m, companies, "Вектор Ритейл");
        assertTrue(waitUntil(() -> shown(card.findViewById(R.id.tx_activity_company))));
        assertFalse(shown(card.findViewById(R.id.tx_city_company)));
    }

    @Test
    public void aPeopleSearchKeepsItsAmpersand() throws Exception {
        // Person 2's company contains an ampersand, and person 4's starts with the same "Delta ".
        // A query cut at the "&" would match both, so only Белова may remain.
        server.data.byId("people", 2).put("company", "Delta & Partners");
        server.data.byId("people", 4).put("company", "Delta Logistics");
        MainActivity m = openPlayers();
        expect(m.findViewById(R.id.rv_fr_news), PEOPLE);
        search(m, "Delta & Partners");
        expect(m.findViewById(R.id.rv_fr_news), asList("Б", "Белова Мария"));
    }

    @Test
    public void aCompanySearchKeepsItsAmpersand() throws Exception {
        server.data.byId("companies", 3).put("title", "Delta & Partners");
        MainActivity m = openPlayers();
        ((TabLayout) m.findViewById(R.id.tabs_gamers)).getTabAt(1).select();
        RecyclerView companies = m.findViewById(R.id.rv_companies);
        // The renamed company moves under "D", ahead of Delta Logistics, because "&" sorts before
        // "L".
        expect(companies, asList("А", "Альфа Девелопмент", "С", "Северный склад", "D", "Delta & Partners", "Delta Logistics"));
        search(m, "Delta & Partners");
        expect(companies, asList("D", "Delta & Partners"));
    }

    @Test
    public void aPersonsPageShowsTheCardAndTheirArticlesWhichOpen() throws Exception {
        MainActivity m = openPlayers();
        Activity card = openRow(m, m.findViewById(R.id.rv_fr_news), "Соколов Андрей");
        View list = card.findViewById(R.id.rv_fr_news);
        assertTrue(waitUntil(() -> texts(list, R.id.title_item_news).size() == 2));
        assertEquals(asList(title(8), title(1)), texts(list, R.id.title_item_news));
        assertEquals("Соколов Андрей", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // The card's fields are read from the page's list in screen order, and hidden views are
        // skipped.
        assertEquals(asList("Соколов Андрей", "Альфа Девелопмент", "Генеральный директор", "sokolov@alfa.example",
                "+74951234567", "Девелопмент, Инвестиции"), texts(list, R.id.tx_name_people, R.id.tx_company_people,
                R.id.tx_position_people, R.id.tx_email_people, R.id.tx_phone_people, R.id.tx_activity_people));
        // Nobody is logged in here, so the edit link stays hidden.
        assertFalse("only its owner edits a person", shown(card.findViewById(R.id.tx_edit_people)));

        // Tapping an article title starts PaperActivity with the article's id and the Interview
        // type as extras.
        click(card, title(8));
        Intent paper = started(card, PaperActivity.class);
        assertEquals(8, paper.getLongExtra("id", 0));
        assertEquals(Transfers.Interview.getStringValue(), paper.getStringExtra(Transfers.TRANF_TYPE_ELEMENT));
    }

    @Test
    public void aCommentAuthorsPageShowsTheUserAndAMissingPersonItsError() throws Exception {
        MainActivity m = openMain();
        // Opened with the Comments type, id 2 is loaded as a user, and the page shows Ольга
        // Смирнова.
        OnePeopleActivity.startActivity(m, Transfers.Comments, 2, "people_comments");
        Activity author = opened(m, OnePeopleActivity.class);
        assertTrue(waitUntil(() -> shown(author.findViewById(R.id.tx_name_people))));
        assertEquals("Ольга Смирнова", ((TextView) author.findViewById(R.id.tx_name_people)).getText().toString());

        // Id 99 has no person, so the page shows the server's error text instead of a card.
        OnePeopleActivity.startActivity(m, Transfers.Main, 99, "m_people");
        Activity missing = opened(m, OnePeopleActivity.class);
        TextView error = missing.findViewById(R.id.tv_error_fr_news);
        assertTrue(waitUntil(() -> shown(error)));
        assertEquals("Человек не найден", error.getText().toString());
    }

    @Test
    public void aLoggedInUserAddsAPersonWithAPhotoAndEditsItOnItsPage() throws Exception {
        logIn("ivan@example.ru", "secret1");
        // The storage permission is granted up front, so tapping the photo goes straight to the
        // image chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity m = openPlayers();
        expect(m.findViewById(R.id.rv_fr_news), PEOPLE);
        toolbar(m).getMenu().performIdentifierAction(R.id.action_add_people, 0);
        Activity form = opened(m, EditPeopleActivity.class);
        fill(form, "Гусев Павел", "Вектор Ритейл", "Директор по развитию", "gusev@vector.example", "+79031234567", 1);
        form.findViewById(R.id.img_profile).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // A 16×16 JPEG is written to GetImageUser.picFile before the chooser's empty RESULT_OK
        // intent is delivered. The form takes the photo from that file.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", GetImageUser.picFile);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        form.findViewById(R.id.btn_save_account).performClick();
        assertTrue(waitUntil(form::isFinishing));
        assertEquals("Данные сохранены", ShadowToast.getTextOfLatestToast());
        // The new person gets id 5, after the four seeded ones. The stored photo URL is built from
        // that id.
        JSONObject saved = server.data.byId("people", 5);
        assertEquals("Гусев Павел", saved.getString("fio"));
        assertEquals("http://media.example/people/5-1.jpg", saved.getString("photo"));
        assertEquals("https", server.schemes.get("PlayersPersonSave"));

        // Picking the section again reloads the people, so Гусев Павел appears under a new "Г"
        // header.
        pickPlayers(m);
        expect(m.findViewById(R.id.rv_fr_news), asList("Б", "Белова Мария", "Борисов Олег", "Г", "Гусев Павел", "С",
                "Соколов Андрей", "A", "Adams John"));
        Activity card = openRow(m, m.findViewById(R.id.rv_fr_news), "Гусев Павел");
        // The logged-in user added this person, so the edit link is shown on the page.
        assertTrue(waitUntil(() -> shown(card.findViewById(R.id.tx_edit_people))));
        card.findViewById(R.id.tx_edit_people).performClick();
        Intent editing = started(card, EditPeopleActivity.class);
        Activity edit = Start.open(editing);
        assertTrue(waitUntil(() -> shown(edit.findViewById(R.id.scroll_account))));
        assertEquals("Директор по развитию", ((EditText) edit.findViewById(R.id.ed_position_account)).getText().toString());
        ((EditText) edit.findViewById(R.id.ed_position_account)).setText("Управляющий партнёр");
        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        // The edit form's result code is handed to the card by hand. The card then reloads and
        // shows the new position.
        shadowOf(card).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        assertTrue(waitUntil(() -> texts(card.findViewById(R.id.rv_fr_news), R.id.tx_position_people)
                .equals(asList("Управляющий партнёр"))));
        // Saving without choosing a new photo keeps the photo stored earlier.
        assertEquals("http://media.example/people/5-1.jpg", server.data.byId("people", 5).getString("photo"));
    }

    @Test
    public void theFormShowsMissingAndWrongFieldsAndSendsNothingAndARefusedSaveKeepsIt() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity m = openPlayers();
        toolbar(m).getMenu().performIdentifierAction(R.id.action_add_people, 0);
        Activity form = opened(m, EditPeopleActivity.class);
        View save = form.findViewById(R.id.btn_save_account);
        int[] fields = {R.id.ed_name_account, R.id.sp_sex_account, R.id.ed_company_account, R.id.ed_position_account,
                R.id.ed_email_account, R.id.ed_phone_account};

        save.performClick();
        // An empty save marks name, sex, company and position. Email and phone are not marked, so
        // they may be left empty.
        assertEquals(asList(true, true, true, true, false, false), errors(form, fields));
        assertEquals(form.getString(R.string.error_empty_fileds), ShadowToast.getTextOfLatestToast());

        fill(form, "Гусев Павел", "Вектор Ритейл", "Директор", "gusev@", "+7903", 2);
        save.performClick();
        // "gusev@" and "+7903" both get marks. The toast names the email first, and the phone only
        // once the email is valid.
        assertEquals(asList(false, false, false, false, true, true), errors(form, fields));
        assertEquals(form.getString(R.string.error_valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.ed_email_account)).setText("gusev@vector.example");
        save.performClick();
        assertEquals(form.getString(R.string.error_valid_phone), ShadowToast.getTextOfLatestToast());
        settle();
        // No invalid attempt reached the server, so the four seeded people remain.
        assertEquals(4, server.data.list("people").length());

        ((EditText) form.findViewById(R.id.ed_phone_account)).setText("");
        // Changing the user's token on the server makes the next save be refused as not signed in.
        // The form keeps its data and its save button enabled.
        server.data.byId("users", 1).put("token", "signed-in-elsewhere");
        save.performClick();
        assertTrue(waitUntil(() -> "Войдите в аккаунт".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(save.isEnabled());
        assertFalse(form.isFinishing());
        assertEquals(4, server.data.list("people").length());
    }

    @Test
    public void theOwnerDeletesAPersonsPhotoAndAnAnonymousUserIsAskedToLogInToAdd() throws Exception {
        MainActivity m = openPlayers();
        toolbar(m).getMenu().performIdentifierAction(R.id.action_add_people, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(m.getString(R.string.registration_user_alert),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // All started intents are drained. None may be the edit form while the user is anonymous.
        for (Intent i = shadowOf(m).getNextStartedActivity(); i != null; i = shadowOf(m).getNextStartedActivity()) {
            assertFalse(i.getComponent().getClassName().equals(EditPeopleActivity.class.getName()));
        }

        logIn("ivan@example.ru", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity card = openRow(m, m.findViewById(R.id.rv_fr_news), "Белова Мария");
        assertTrue(waitUntil(() -> shown(card.findViewById(R.id.tx_edit_people))));
        card.findViewById(R.id.tx_edit_people).performClick();
        Activity edit = opened(card, EditPeopleActivity.class);
        assertTrue(waitUntil(() -> shown(edit.findViewById(R.id.scroll_account))));
        // Position 2 of the sex spinner is the stored value for this person.
        assertEquals(2, ((Spinner) edit.findViewById(R.id.sp_sex_account)).getSelectedItemPosition());
        edit.findViewById(R.id.img_profile).performClick();
        ListView actions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The photo tap opens a dialog with two actions. The second one, picked next, clears the
        // photo, and saving stores an empty photo while the name is kept.
        assertTrue(Start.waitUntil(() -> actions.getChildCount() == 2, 5));
        actions.performItemClick(actions.getChildAt(1), 1, 1);
        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        assertEquals("", server.data.byId("people", 2).getString("photo"));
        assertEquals("Белова Мария", server.data.byId("people", 2).getString("fio"));
    }

    @Test
    public void aPhotoFromAProviderThatGivesNoPathIsRefusedAndTheFormStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity form = Robolectric.buildActivity(EditPeopleActivity.class).setup().get();
        form.findViewById(R.id.img_profile).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // A content Uri with no file path must be refused with the uncorrected_image_format toast,
        // and the form stays open.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/1")));
        assertEquals(form.getString(R.string.uncorrected_image_format), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    // --- helpers

    /** The splash as a launcher or a push opens it, then MainActivity, held to stop and restart it as the phone does. */
    private MainActivity launch(Intent extras) throws InterruptedException {
        // The splash gets the launcher action and category, plus any push extras passed in.
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, extras.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = Start.waitForNext(splash, 20);
        // If the splash opens something other than MainActivity, that screen is expected to be an
        // info screen. Its btn_no_sub button moves on to the next screen.
        if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            Activity info = Start.open(next);
            info.findViewById(R.id.btn_no_sub).performClick();
            next = Start.waitForNext(info, 10);
        }
        // MainActivity is built from the intent the splash chain produced, so extras such as the
        // pushed tab reach it.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return main.get();
    }

    /** The main screen with the Players section picked in the drawer. */
    private MainActivity openPlayers() throws InterruptedException {
        MainActivity m = launch(new Intent());
        pickPlayers(m);
        return m;
    }

    private static void pickPlayers(MainActivity m) throws InterruptedException {
        Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < CommonUtilities.menuItemsArray.size(); i++) {
            // The drawer position of Players is the index of its entry in
            // CommonUtilities.menuItemsArray. If there is no such entry, nothing is picked.
            if (CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals("Players")) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        settle();
    }

    /** The screen of that class that the activity started (passing over others, such as the ads popup), built and resumed. */
    private static Activity opened(Activity from, Class<? extends Activity> type) throws InterruptedException {
        return Start.open(started(from, type));
    }

    private static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // The result is kept in a one-element array so the polling lambda can set it.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                // In each poll every started intent is drained. Intents without a component are
                // skipped, and the last one of the wanted class wins.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertTrue("no " + type.getSimpleName() + " opened", found[0] != null);
        return found[0];
    }

    /** Taps a list row; the main screen goes to the background while the page it opens is in front. */
    private Activity openRow(MainActivity m, View list, String name) throws InterruptedException {
        click(list, name);
        // The main screen is paused and stopped after the tap, as it would be when the new page
        // covers it.
        main.pause().stop();
        return opened(m, OnePeopleActivity.class);
    }

    /** The page in front finished: the main screen comes back. */
    private void backTo() {
        // This resumes the main screen that openRow() stopped, so its onRestart/onResume logic
        // runs before the list is checked.
        main.restart().resume();
    }

    private static Toolbar toolbar(Activity a) {
        return a.findViewById(R.id.toolbar);
    }

    private static MenuItem toolbarItem(Activity a, int id) {
        return toolbar(a).getMenu().findItem(id);
    }

    private static MenuItem search(MainActivity m, String query) {
        MenuItem item = toolbarItem(m, R.id.action_search);
        // The search view is expanded before the query is set. The query is then submitted.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        return item;
    }

    private static void fill(Activity form, String name, String company, String position, String email, String phone,
                             int sex) {
        ((EditText) form.findViewById(R.id.ed_name_account)).setText(name);
        ((EditText) form.findViewById(R.id.ed_company_account)).setText(company);
        ((EditText) form.findViewById(R.id.ed_position_account)).setText(position);
        ((EditText) form.findViewById(R.id.ed_email_account)).setText(email);
        ((EditText) form.findViewById(R.id.ed_phone_account)).setText(phone);
        ((Spinner) form.findViewById(R.id.sp_sex_account)).setSelection(sex);
    }

    /** Whether each field shows its error mark. */
    private static List<Boolean> errors(Activity form, int... ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids) {
            ViewGroup field = (ViewGroup) form.findViewById(id).getParent();
            boolean mark = false;
            for (int i = 0; i < field.getChildCount(); i++) {
                // A field counts as marked when any ImageView beside it, under the same parent, is
                // visible.
                mark |= field.getChildAt(i) instanceof ImageView && field.getChildAt(i).getVisibility() == View.VISIBLE;
            }
            out.add(mark);
        }
        return out;
    }

    private String title(long article) throws Exception {
        return server.data.byId("articles", article).getString("title");
    }

    /** Waits for the list to show these rows, then checks them. */
    private static void expect(View list, List<String> rows) throws InterruptedException {
        // The wait's own result is ignored. assertEquals then fails with both lists shown when
        // they still differ.
        waitUntil(() -> texts(list, ROW).equals(rows));
        assertEquals(rows, texts(list, ROW));
    }

    /** The shown texts of the views with these ids, in screen order. */
    private static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        // Subtrees that are not shown give nothing, so hidden rows and headers never count.
        if (root == null || !root.isShown()) return out;
        if (root instanceof TextView && Arrays.stream(ids).anyMatch(id -> id == root.getId())) {
            // Texts are trimmed and collected depth-first, which follows the order of views in the
            // tree.
            out.add(((TextView) root).getText().toString().trim());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), ids));
        }
        return out;
    }

    /** Clicks the shown text, or the nearest of its parents that takes clicks. */
    private static void click(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        View view = find(root, text);
        assertTrue("no \"" + text + "\" shown", view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View root, String text) {
        // Hidden views and their children are skipped. The first match in depth-first order is
        // returned.
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
