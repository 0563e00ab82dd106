/*
 * Robolectric tests that drive the app's objects section end to end: each test opens the launcher
 * splash, reaches MainActivity, picks the "Objects" drawer entry, then works the list, filter,
 * object page and edit form through real views while the stub server's data (server.data) is read
 * and changed between steps. The main screen is held in the shared main controller, so away() and
 * back() can pause, stop and restart it around each screen put in front of it; openObjects() must
 * therefore run before either. List checks go through expect(), which lays the RecyclerView out at
 * a fixed large size, collects header and name texts in screen order, and waits before asserting.
 */
package app.cre.ru.cre;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.cre.ru.cre.adapters.ObjectsAdapter;
import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.media.SliderImageActivity;
import app.cre.ru.cre.screens.objects.EditObjectActivity;
import app.cre.ru.cre.screens.objects.FilterObjectActivity;
import app.cre.ru.cre.screens.objects.ObjectActivity;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.GetImageUser;
import app.cre.ru.cre.utilities.Transfers;
import stubserver.Start;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ObjectsTest extends AppTest {

    /**
     * Rows of the unfiltered list in screen order: each single-character entry is a section
     * header, followed by the names under it, and "#" heads the name that starts with a digit.
     */
    private static final List<String> ALL = asList("#", "7 ветров", "Б", "Бизнес-парк «Крылатские холмы»",
            "Бизнес-центр «Павелецкий»", "С", "Склад «Восток»", "Т", "ТЦ «Галерея»");
    /**
     * The two view ids whose texts form a list row for expect(), texts() and click(): the section
     * header and the object name.
     */
    private static final int[] ROW = {R.id.tx_a, R.id.text_item_object_name};

    /**
     * Set by openObjects() and reused by away() and back(); it stays null until openObjects()
     * runs, so those helpers need it to run first.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void listShowsObjectsUnderLetterHeadersAndSearchNarrowsIt() throws Exception {
        MainActivity m = openObjects();
        RecyclerView list = m.findViewById(R.id.rv_fr_news);
        expect(list, ALL);
        // Read against ALL, position 1 is "7 ветров" under "#" and position 3 is the first name
        // under "Б", so headers are counted as rows.
        assertEquals("#", ((ObjectsAdapter) list.getAdapter()).getSectionName(1));
        assertEquals("Б", ((ObjectsAdapter) list.getAdapter()).getSectionName(3));

        // The query matches no object name, yet the warehouse row stays, so the search is not by
        // name alone.
        search(m, "казань");
        expect(list, asList("С", "Склад «Восток»"));

        // Object 4 is renamed in the stub data just before searching, so the list must come from
        // fresh server data, and a query holding "&" must still match.
        server.data.byId("objects", 4).put("title", "Склад & офис «Галерея»");
        search(m, "склад & офис");
        expect(list, asList("С", "Склад & офис «Галерея»"));
    }

    @Test
    public void theFilterNarrowsTheListToMatchesWithTheirCountUntilCleared() throws Exception {
        MainActivity m = openObjects();
        RecyclerView list = m.findViewById(R.id.rv_fr_news);
        toolbar(m).getMenu().performIdentifierAction(R.id.action_filter, 0);
        Activity filter = away(m);
        assertTrue(filter instanceof FilterObjectActivity);
        assertTrue(waitUntil(() -> shown(filter.findViewById(R.id.content_filter_object))));
        // The first entry means nothing chosen, so index 1 is Москва.
        assertEquals(asList("Не выбрано", "Москва", "Санкт-Петербург", "Казань"), entries(filter, R.id.sp_city_filter_object));
        choose(filter, R.id.sp_city_filter_object, 1);
        choose(filter, R.id.sp_type_filter_object, 1);
        // Subtype entries depend on the chosen type; choose() settles first so this spinner has
        // been refilled.
        assertEquals(asList("Не выбрано", "Бизнес-центр", "Особняк"), entries(filter, R.id.sp_subtype_filter_object));
        choose(filter, R.id.sp_subtype_filter_object, 1);
        ((EditText) filter.findViewById(R.id.ed_from_area_filter_object)).setText("10000");
        ((EditText) filter.findViewById(R.id.ed_to_area_filter_object)).setText("20000");
        filter.findViewById(R.id.btn_filter_filter_object).performClick();
        // Applying the filter finishes the filter screen; back() then brings the main screen back
        // as the system would.
        assertTrue(filter.isFinishing());

        back();
        // Only one object matches Moscow, the chosen type and subtype and an area from 10000 to
        // 20000, hence "Найдено 1".
        expect(list, asList("Б", "Бизнес-центр «Павелецкий»"));
        assertTrue(shown(m.findViewById(R.id.result_filter_lay)));
        assertEquals("Найдено 1", ((TextView) m.findViewById(R.id.count_filter_object)).getText().toString());

        // Clearing restores the full list and hides the result bar.
        m.findViewById(R.id.btn_clear_filter).performClick();
        expect(list, ALL);
        assertFalse(shown(m.findViewById(R.id.result_filter_lay)));
    }

    @Test
    public void anObjectsPageShowsItsDataPhotosAndArticlesAndItsCityFiltersTheList() throws Exception {
        MainActivity m = openObjects();
        RecyclerView list = m.findViewById(R.id.rv_fr_news);
        expect(list, ALL);
        click(list, "Бизнес-центр «Павелецкий»");
        Activity card = away(m);
        assertTrue(card instanceof ObjectActivity);
        RecyclerView page = card.findViewById(R.id.rv_fr_news);
        // Two article rows appearing marks that the page's data has loaded.
        assertTrue(waitUntil(() -> texts(page, R.id.title_item_news).size() == 2));
        assertEquals("Бизнес-центр «Павелецкий»", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(asList("Бизнес-центр «Павелецкий»", "Москва", "Бизнес-центр", "office@paveletsky.example",
                "+74951234567", "http://paveletsky.example"), texts(page, R.id.text_object_title, R.id.text_object_city,
                R.id.text_object_type, R.id.text_object_email, R.id.text_object_phone, R.id.text_object_site));
        assertEquals(asList("Площадь, м² - 12000", "Класс - A", "Дата ввода - 01.01.2010"), attributes(page));
        // Articles appear newest id first (5, then 1); texts are trimmed before comparing.
        assertEquals(asList(title(5), title(1)), trimmed(texts(page, R.id.title_item_news)));
        // The edit link stays hidden here, since no user is logged in.
        assertFalse(shown(page.findViewById(R.id.tx_edit_object)));

        // The third photo slot opens the slider at zero-based position 2, and the shared gallery
        // list holds that photo's URL at the same index.
        page.findViewById(R.id.image_object_photo3).performClick();
        Intent slider = shadowOf(card).getNextStartedActivity();
        assertEquals(SliderImageActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(2, slider.getIntExtra("position", -1));
        assertEquals("http://media.example/objects/1-3.jpg", CommonUtilities.arrayListGallery.get(2));

        // Tapping the city closes the page; the list comes back narrowed to Moscow objects with
        // the city typed into the search field.
        page.findViewById(R.id.text_object_city).performClick();
        assertTrue(card.isFinishing());
        back();
        expect(list, asList("#", "7 ветров", "Б", "Бизнес-парк «Крылатские холмы»", "Бизнес-центр «Павелецкий»"));
        assertEquals("Москва", ((SearchView) toolbar(m).getMenu().findItem(R.id.action_search).getActionView())
                .getQuery().toString());
    }

    @Test
    public void aLoggedInUserAddsAnObjectWithAttributesAndAPhotoAndEditsItOnItsPage() throws Exception {
        // The user logged in here is the one whose id (1) the saved object must carry.
        logIn("ivan@example.ru", "secret1");
        // Granted up front so picking a photo reads storage without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity m = openObjects();
        toolbar(m).getMenu().performIdentifierAction(R.id.action_add_people, 0);
        Activity form = away(m);
        assertTrue(form instanceof EditObjectActivity);
        assertTrue(waitUntil(() -> shown(form.findViewById(R.id.scroll_edit_object))));
        ((EditText) form.findViewById(R.id.edit_object_name)).setText("Бизнес-центр «Орбита» & Ко");
        ((EditText) form.findViewById(R.id.edit_object_city)).setText("Казань");
        ((EditText) form.findViewById(R.id.edit_object_additional_info)).setText("Рядом с метро");
        // Type 1 with subtype 1 gives three attribute fields: area, class and date.
        choose(form, R.id.spinner_object_type, 1);
        choose(form, R.id.spinner_object_subtype, 1);
        List<EditText> attrs = attrFields(form);
        assertEquals(asList("Площадь, м²", "Класс", "Дата ввода"), hints(attrs));
        assertEquals(InputType.TYPE_CLASS_NUMBER, attrs.get(0).getInputType());
        attrs.get(0).setText("5400");
        attrs.get(1).setText("B");
        // Tapping the date field opens a DatePickerDialog in a fragment tagged "datePicker";
        // settle() lets the fragment be added before it is looked up.
        attrs.get(2).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) ((EditObjectActivity) form)
                .getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Months are zero-based here, so 4 is May and the field must read 15.05.2020.
        picker.updateDate(2020, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is not asserted; the next line checks the text itself.
        waitUntil(() -> attrs.get(2).length() > 0);
        assertEquals("15.05.2020", attrs.get(2).getText().toString());
        pickPhoto(form, R.id.image_edit_object);
        form.findViewById(R.id.button_edit_object_save).performClick();
        assertTrue(waitUntil(form::isFinishing));
        assertEquals("Объект добавлен", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.data.byId("objects", 6);
        assertEquals("Бизнес-центр «Орбита» & Ко", saved.getString("title"));
        assertEquals(1, saved.getLong("user_id"));
        assertEquals("Рядом с метро", saved.getString("dop_info"));
        // No line logged under the "url" tag may carry the session token as a query parameter.
        assertTrue(ShadowLog.getLogsForTag("url").stream().noneMatch(line -> line.msg.contains("token=")));
        // Attributes are stored as JSON keyed by attribute id; the date is Unix seconds for local
        // midnight of 15.05.2020, computed here the same way with the default time zone and
        // milliseconds divided by 1000.
        assertEquals("{\"1\":\"5400\",\"2\":\"B\",\"3\":\"" + new SimpleDateFormat("dd.MM.yyyy").parse("15.05.2020")
                .getTime() / 1000 + "\"}", saved.getJSONObject("attrs").toString());
        // Only the prefix for object 6, slot 1 is checked, since the rest of the file name varies.
        assertTrue(saved.getString("photo").startsWith("http://media.example/objects/6-1-"));
        // The save request must have gone over https.
        assertEquals("https", server.schemes.get("PlayersObjectSave"));

        back();
        // The list is picked again so it reloads; the new name sorts between the business park and
        // Павелецкий under "Б".
        pickObjects(m);
        RecyclerView list = m.findViewById(R.id.rv_fr_news);
        expect(list, asList("#", "7 ветров", "Б", "Бизнес-парк «Крылатские холмы»", "Бизнес-центр «Орбита» & Ко",
                "Бизнес-центр «Павелецкий»", "С", "Склад «Восток»", "Т", "ТЦ «Галерея»"));
        click(list, "Бизнес-центр «Орбита» & Ко");
        Activity card = away(m);
        RecyclerView page = card.findViewById(R.id.rv_fr_news);
        // As owner of the object, the user now sees the edit link.
        assertTrue(waitUntil(() -> shown(page.findViewById(R.id.tx_edit_object))));
        assertEquals(asList("Площадь, м² - 5400", "Класс - B", "Дата ввода - 15.05.2020"), attributes(page));

        page.findViewById(R.id.tx_edit_object).performClick();
        Intent editing = shadowOf(card).getNextStartedActivity();
        // The card started the edit form, not the main screen, so the intent is opened directly
        // instead of through away().
        Activity edit = Start.open(editing);
        assertTrue(waitUntil(() -> attrFields(edit).size() == 3));
        assertEquals("Бизнес-центр «Орбита» & Ко", ((EditText) edit.findViewById(R.id.edit_object_name)).getText().toString());
        assertEquals(asList("5400", "B", "15.05.2020"), values(attrFields(edit)));
        attrFields(edit).get(0).setText("6000");
        // Tapping a filled photo slot shows a choice dialog; item 1 is the one after which the
        // stored photo is empty.
        edit.findViewById(R.id.image_edit_object).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        edit.findViewById(R.id.button_edit_object_save).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        // The card gets the edit form's result code by hand, which makes the page reload and show
        // the new area.
        shadowOf(card).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        assertTrue(waitUntil(() -> attributes(page).contains("Площадь, м² - 6000")));
        assertEquals("", server.data.byId("objects", 6).getString("photo"));
        // The city set at creation is kept through the edit.
        assertEquals("Казань", server.data.byId("objects", 6).getString("city"));
    }

    @Test
    public void theFormMarksMissingAndWrongFieldsAndSendsNothingAndARefusedSaveKeepsIt() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity m = openObjects();
        toolbar(m).getMenu().performIdentifierAction(R.id.action_add_people, 0);
        Activity form = away(m);
        assertTrue(waitUntil(() -> shown(form.findViewById(R.id.scroll_edit_object))));
        View save = form.findViewById(R.id.button_edit_object_save);
        // Order matters: errors() returns marks in this same order.
        int[] fields = {R.id.edit_object_name, R.id.edit_object_city, R.id.spinner_object_type,
                R.id.spinner_object_subtype, R.id.edit_object_email, R.id.edit_object_phone};

        // An empty form marks the four required fields; email and phone are optional, so they stay
        // unmarked.
        save.performClick();
        assertEquals(asList(true, true, true, true, false, false), errors(form, fields));
        assertEquals(form.getString(R.string.error_empty_fileds), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edit_object_name)).setText("Склад «Запад»");
        ((EditText) form.findViewById(R.id.edit_object_city)).setText("Москва");
        choose(form, R.id.spinner_object_type, 2);
        choose(form, R.id.spinner_object_subtype, 1);
        // Type 2 with subtype 1 gives two attribute fields instead of three.
        assertEquals(asList("Площадь, м²", "Высота потолков, м"), hints(attrFields(form)));
        ((EditText) form.findViewById(R.id.edit_object_email)).setText("zapad@");
        ((EditText) form.findViewById(R.id.edit_object_phone)).setText("+7903");
        // Required fields now pass, and both malformed contacts are marked; the toast names the
        // email first.
        save.performClick();
        assertEquals(asList(false, false, false, false, true, true), errors(form, fields));
        assertEquals(form.getString(R.string.error_valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_object_email)).setText("zapad@sklad.example");
        // With the email fixed, the short phone number is still refused.
        save.performClick();
        assertEquals(form.getString(R.string.error_valid_phone), ShadowToast.getTextOfLatestToast());
        settle();
        // Still five objects, so none of the refused saves reached the server.
        assertEquals(5, server.data.list("objects").length());

        ((EditText) form.findViewById(R.id.edit_object_phone)).setText("+79031234567");
        // Replacing the stored token makes the server refuse the save: the form stays open, the
        // button is enabled again, the progress view is hidden and no object is added.
        server.data.byId("users", 1).put("token", "logged-in-elsewhere");
        save.performClick();
        assertTrue(waitUntil(save::isEnabled));
        assertEquals("Войдите в аккаунт", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(shown(form.findViewById(R.id.pr_btn)));
        assertEquals(5, server.data.list("objects").length());
    }

    @Test
    public void aReopenedFilterKeepsItsChoicesAnEmptySearchRestoresAndAnonymousAddAsksToLogIn() throws Exception {
        MainActivity m = openObjects();
        RecyclerView list = m.findViewById(R.id.rv_fr_news);
        toolbar(m).getMenu().performIdentifierAction(R.id.action_filter, 0);
        Activity filter = away(m);
        assertTrue(waitUntil(() -> shown(filter.findViewById(R.id.content_filter_object))));
        // Казань, type 2, subtype 1 and a lower area bound of 1000 leave only the warehouse.
        choose(filter, R.id.sp_city_filter_object, 3);
        choose(filter, R.id.sp_type_filter_object, 2);
        choose(filter, R.id.sp_subtype_filter_object, 1);
        ((EditText) filter.findViewById(R.id.ed_from_area_filter_object)).setText("1000");
        filter.findViewById(R.id.btn_filter_filter_object).performClick();
        back();
        expect(list, asList("С", "Склад «Восток»"));

        toolbar(m).getMenu().performIdentifierAction(R.id.action_filter, 0);
        Activity again = away(m);
        assertTrue(waitUntil(() -> shown(again.findViewById(R.id.content_filter_object))));
        // The reopened filter shows the earlier choices, and the unset upper bound stays empty.
        assertEquals(asList(3, 2, 1), asList(selected(again, R.id.sp_city_filter_object),
                selected(again, R.id.sp_type_filter_object), selected(again, R.id.sp_subtype_filter_object)));
        assertEquals("1000", ((EditText) again.findViewById(R.id.ed_from_area_filter_object)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.ed_to_area_filter_object)).getText().toString());
        // The filter is closed without applying, so the list keeps its earlier filtering.
        again.finish();
        back();

        // A query with no match shows the empty-list message; collapsing the search brings back
        // the full list.
        search(m, "нет такого");
        TextView error = m.findViewById(R.id.tv_error_fr_news);
        assertTrue(waitUntil(() -> shown(error)));
        assertEquals(m.getString(R.string.error_list_empty), error.getText().toString());
        toolbar(m).getMenu().findItem(R.id.action_search).collapseActionView();
        expect(list, ALL);

        // Without a login, the add action shows a dialog; the loop drains every started intent and
        // checks that none opened the edit form.
        toolbar(m).getMenu().performIdentifierAction(R.id.action_add_people, 0);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        for (Intent i = shadowOf(m).getNextStartedActivity(); i != null; i = shadowOf(m).getNextStartedActivity()) {
            assertFalse(i.getComponent().getClassName().equals(EditObjectActivity.class.getName()));
        }
    }

    @Test
    public void editingKeepsTheAdditionalInfoAndAPhotoThatGivesNoPathIsRefused() throws Exception {
        logIn("ivan@example.ru", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The additional info is preset in the stub data so the edit form must load it and save it
        // back unchanged.
        server.data.byId("objects", 1).put("dop_info", "Parking for 200 cars");
        MainActivity m = openObjects();
        // Opens the edit form for object 1 directly, with true as the flag passed to it.
        EditObjectActivity.startActivity(m, true, 1);
        Activity edit = away(m);
        assertTrue(waitUntil(() -> attrFields(edit).size() == 3));
        assertEquals("Parking for 200 cars", ((EditText) edit.findViewById(R.id.edit_object_additional_info)).getText().toString());
        edit.findViewById(R.id.image_edit_object_photo4).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        // A content Uri that gives no file path is refused with a toast, and saving afterwards
        // still succeeds and keeps the additional info.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/1")));
        assertEquals(edit.getString(R.string.uncorrected_image_format), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.button_edit_object_save).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        assertEquals("Parking for 200 cars", server.data.byId("objects", 1).getString("dop_info"));
    }

    @Test
    public void anObjectsPageLoadsAgainWhenItsViewIsMadeAgainAndBackAsTheListOpensIsTaken() throws Exception {
        MainActivity m = openObjects();
        // Opens the page for object 1 directly, without tapping a list row.
        ObjectActivity.startActivity(m, Transfers.Default, 1, "objects");
        ObjectActivity card = (ObjectActivity) away(m);
        assertTrue(waitUntil(() -> texts(card.findViewById(R.id.rv_fr_news), R.id.title_item_news).size() == 2));
        android.support.v4.app.Fragment page = card.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
        // Detaching and attaching the page fragment destroys and remakes its view; the page must
        // load its data again.
        card.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        card.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertTrue(waitUntil(() -> texts(card.findViewById(R.id.rv_fr_news), R.id.title_item_news).size() == 2));

        back();
        // Choosing "Objects" again starts a list load, and back is pressed while it runs;
        // busFailures() must stay empty.
        Menu drawer = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < CommonUtilities.menuItemsArray.size(); i++) {
            if (CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals("Objects")) {
                drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            }
        }
        // Runs the pending fragment switch so the back press acts on the newly shown list.
        m.getSupportFragmentManager().executePendingTransactions();
        m.onBackPressed();
        assertEquals(asList(), busFailures());
    }

    // --- helpers

    /** The splash as the launcher opens it, then MainActivity, held to stop and restart it as the phone does. */
    private MainActivity openObjects() throws InterruptedException {
        // setup() takes the splash through create, start and resume, as a launch from the home
        // screen does.
        Activity splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Waits, with a limit of 20, for the intent the splash starts next.
        Intent next = Start.waitForNext(splash, 20);
        // If the splash leads to another screen first, tapping btn_no_sub declines it and its next
        // intent is used.
        if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            Activity info = Start.open(next);
            info.findViewById(R.id.btn_no_sub).performClick();
            next = Start.waitForNext(info, 10);
        }
        // MainActivity is built from the forwarded intent so it gets whatever extras the previous
        // screen put there.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        pickObjects(main.get());
        return main.get();
    }

    /**
     * Finds the index of the "Objects" entry in menuItemsArray and triggers the drawer item at
     * that same index, so the drawer order must match that list; each matching entry is triggered.
     */
    private static void pickObjects(MainActivity m) throws InterruptedException {
        Menu menu = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < CommonUtilities.menuItemsArray.size(); i++) {
            if (CommonUtilities.menuItemsArray.get(i).getIdOfTiem().equals("Objects")) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        settle();
    }

    /** The screen the main screen opened comes to the front; the main screen goes to the background. */
    private Activity away(MainActivity m) throws InterruptedException {
        // The main screen is paused before the next screen opens and stopped after, in the order
        // the system uses.
        Intent intent = Start.waitForNext(m, 10);
        main.pause();
        Activity next = Start.open(intent);
        main.stop();
        return next;
    }

    /** The screen in front finished: the main screen comes back. */
    private void back() throws InterruptedException {
        // Restart, start and resume in that order, then settle so the screen's reactions finish.
        main.restart().start().resume();
        settle();
    }

    private static Toolbar toolbar(Activity a) {
        return a.findViewById(R.id.toolbar);
    }

    /**
     * The search item is expanded before setting the query, and the query is submitted at once.
     */
    private static void search(MainActivity m, String query) {
        MenuItem item = toolbar(m).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /** Picks a spinner entry as a tap on it does, and lets the screen react. */
    private static void choose(Activity a, int spinner, int position) throws InterruptedException {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        settle();
    }

    /**
     * Each adapter item is turned into text with String.valueOf, so null items read as "null".
     */
    private static List<String> entries(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) out.add(String.valueOf(s.getItemAtPosition(i)));
        return out;
    }

    private static int selected(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItemPosition();
    }

    /** Whether each field shows its error mark. */
    private static List<Boolean> errors(Activity form, int... ids) {
        List<Boolean> out = new ArrayList<>();
        for (int id : ids) {
            // A field counts as marked when any ImageView among the children of its parent is
            // visible; false if there is none.
            ViewGroup field = (ViewGroup) form.findViewById(id).getParent();
            boolean mark = false;
            for (int i = 0; i < field.getChildCount(); i++) {
                mark |= field.getChildAt(i) instanceof ImageView && field.getChildAt(i).getVisibility() == View.VISIBLE;
            }
            out.add(mark);
        }
        return out;
    }

    private static List<EditText> attrFields(Activity form) {
        LinearLayout layout = form.findViewById(R.id.layout_object_attrs_parent);
        List<EditText> out = new ArrayList<>();
        // A hidden attribute layout gives an empty list even if it still has children; each child
        // row holds one edit_object_attr field.
        for (int i = 0; layout.isShown() && i < layout.getChildCount(); i++) {
            out.add(layout.getChildAt(i).findViewById(R.id.edit_object_attr));
        }
        return out;
    }

    private static List<String> hints(List<EditText> fields) {
        List<String> out = new ArrayList<>();
        for (EditText f : fields) out.add(f.getHint().toString());
        return out;
    }

    private static List<String> values(List<EditText> fields) {
        List<String> out = new ArrayList<>();
        for (EditText f : fields) out.add(f.getText().toString());
        return out;
    }

    /** Taps a photo slot and hands back a photo taken with the camera. */
    private static void pickPhoto(Activity form, int slot) throws Exception {
        form.findViewById(slot).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // A 16×16 JPEG is written to GetImageUser.picFile before returning RESULT_OK with an empty
        // intent, so the form finds a camera photo there.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", GetImageUser.picFile);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent());
    }

    /** The attribute lines of an object's page. */
    private static List<String> attributes(RecyclerView page) {
        // Reads the second child's text of each LinearLayout row, such as "Площадь, м² - 12000";
        // the result is empty if the info layout is absent.
        laidOut(page);
        LinearLayout info = page.findViewById(R.id.layout_object_additional_info);
        List<String> out = new ArrayList<>();
        for (int i = 0; info != null && i < info.getChildCount(); i++) {
            if (info.getChildAt(i) instanceof LinearLayout) {
                out.add(((TextView) ((LinearLayout) info.getChildAt(i)).getChildAt(1)).getText().toString());
            }
        }
        return out;
    }

    /**
     * The article title comes from the stub data, so it tracks any change made there.
     */
    private String title(long article) throws Exception {
        return server.data.byId("articles", article).getString("title");
    }

    private static List<String> trimmed(List<String> texts) {
        List<String> out = new ArrayList<>();
        for (String t : texts) out.add(t.trim());
        return out;
    }

    /** Waits for the list to show these rows, then checks them. */
    private static void expect(RecyclerView list, List<String> rows) throws InterruptedException {
        // The wait's result is ignored; assertEquals then reports the expected and actual rows if
        // they differ.
        waitUntil(() -> texts(list, ROW).equals(rows));
        assertEquals(rows, texts(list, ROW));
    }

    /** Lays the whole list out, as scrolling through it would. */
    private static void laidOut(RecyclerView list) {
        // An exact 1080 by 20000 size gives the list room to bind and lay out all rows of these
        // short lists at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The shown texts of the views with these ids in the laid-out list, in screen order. */
    private static List<String> texts(RecyclerView list, int... ids) {
        laidOut(list);
        return collect(list, ids);
    }

    private static List<String> collect(View root, int... ids) {
        List<String> out = new ArrayList<>();
        // Hidden views and their whole subtrees are skipped, since isShown() also checks
        // ancestors.
        if (root == null || !root.isShown()) return out;
        // Depth-first, parent before children, which matches screen order in these vertical
        // layouts.
        if (root instanceof TextView && Arrays.stream(ids).anyMatch(id -> id == root.getId())) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(collect(((ViewGroup) root).getChildAt(i), ids));
        }
        return out;
    }

    /** Clicks the list row that shows this text. */
    private static void click(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Searches each row's subtree for the name text and clicks the first matching row;
            // with no match it throws an AssertionError.
            if (collect(list.getChildAt(i), R.id.text_item_object_name).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
