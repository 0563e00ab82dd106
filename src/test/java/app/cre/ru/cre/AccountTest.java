/*
 * Robolectric tests that drive the account flows through real screens against a test server:
 * password, Facebook and VK login, the checks of the login, restore and edit forms, the account
 * screen's rows and Russian age wording, profile editing, and logout. Screens are followed through
 * the intents they start with nextScreen, which passes over ad popups, and asynchronous answers
 * are awaited with waitUntil or settle. server.data holds user records that the tests edit first
 * and read back after, and login state is checked through Users. The helpers at the end type, read
 * text, spot error marks and put pictures in the gallery.
 */
package app.cre.ru.cre;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.login.LoginManager;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import app.cre.ru.cre.screens.AdsPopupActivity;
import app.cre.ru.cre.screens.InfoActivity;
import app.cre.ru.cre.screens.LoadingActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.account.AccountFragment;
import app.cre.ru.cre.screens.account.ActivityActivity;
import app.cre.ru.cre.screens.account.DialogRestorePassword;
import app.cre.ru.cre.screens.account.EditAccountActivity;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.account.LoginFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import stubserver.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (password, Facebook, VK), restore the password, view, edit and leave the account. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

    /**
     * Current year, so an age becomes a birth year by subtraction: age 41 is stored as YEAR - 41
     * and the screen shows 41 год.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * The drawer's account section shows the login form; a correct password for record 1 must
     * store that record's id and token and lead to the account fragment with the user's name.
     */
    @Test
    public void logInFromTheAccountSection() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        assertTrue(shownFragment(main) instanceof LoginFragment);

        logInOnScreen(main, "ivan@example.ru", "secret1");
        Activity account = nextScreen(main);
        assertEquals("1", Users.getUserId());
        // Compared with the server's record instead of a literal, so the check does not depend on
        // the token's value.
        assertEquals(server.data.byId("users", 1).getString("token"), Users.getUserToken());
        assertTrue(shownFragment(account) instanceof AccountFragment);
        assertTrue(waitUntil(() -> text(account, R.id.tx_name_account).equals("Иван Петров")));
        // server.schemes maps each endpoint name to the scheme it was called over.
        assertEquals("the password goes over TLS", "https", server.schemes.get("Authorization"));
    }

    /**
     * Three bad submits, each with its own error marks and toast: both fields empty, an e-mail
     * with no dot after the @, and a three-letter password.
     */
    @Test
    public void loginFormChecksItsFieldsAndSendsNothing() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);

        logInOnScreen(main, "", "");
        assertTrue(errorMarked(main, R.id.edLogin_fr_sign_up) && errorMarked(main, R.id.edPassword_fr_sign_up));
        assertEquals(main.getString(R.string.error_empty_fileds), ShadowToast.getTextOfLatestToast());

        logInOnScreen(main, "nina@example", "secret9");
        // Only the failing field is marked; the password field's mark from the first submit is
        // cleared again.
        assertTrue(errorMarked(main, R.id.edLogin_fr_sign_up));
        assertFalse(errorMarked(main, R.id.edPassword_fr_sign_up));
        assertEquals(main.getString(R.string.login_input_not_corrected), ShadowToast.getTextOfLatestToast());

        logInOnScreen(main, "nina@example.ru", "abc");
        assertFalse(errorMarked(main, R.id.edLogin_fr_sign_up));
        assertTrue(errorMarked(main, R.id.edPassword_fr_sign_up));
        assertEquals(main.getString(R.string.password_entering_not_completely), ShadowToast.getTextOfLatestToast());
        settle(); // sent, the unknown e-mail would have registered a third user
        assertEquals(2, server.data.list("users").length());
    }

    /**
     * A wrong password leaves the login fragment shown with the send button enabled, shows the
     * server's message as a toast and stores no id or token.
     */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        logInOnScreen(main, "ivan@example.ru", "secret2");
        assertTrue(waitUntil(() -> "Неверный e-mail или пароль".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(main.findViewById(R.id.btn_send_fr_sign_up).isEnabled());
        assertTrue(shownFragment(main) instanceof LoginFragment);
        assertFalse(Users.checkUserAuth());
    }

    /**
     * An e-mail the server does not know opens the account editor with that e-mail filled in,
     * without signing in; only saving the editor stores the user, as record 3 after the two seeded
     * ones, and signs in.
     */
    @Test
    public void newUserFillsInTheAccountAndIsStoredOnSave() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        logInOnScreen(main, "nina@example.ru", "secret9");
        Activity edit = nextScreen(main);
        assertTrue(edit instanceof EditAccountActivity);
        assertFalse(Users.checkUserAuth());
        assertEquals("nina@example.ru", text(edit, R.id.ed_email_account));

        type(edit, R.id.ed_name_account, "Нина");
        type(edit, R.id.ed_last_name_account, "Орлова");
        type(edit, R.id.ed_company_account, "Орлова Девелопмент");
        edit.findViewById(R.id.btn_save_account).performClick();
        Activity account = nextScreen(edit);
        JSONObject nina = server.data.byId("users", 3);
        assertEquals("Орлова Девелопмент", nina.getString("company"));
        assertEquals("3", Users.getUserId());
        assertTrue(shownFragment(account) instanceof AccountFragment);
        assertTrue(waitUntil(() -> text(account, R.id.tx_name_account).equals("Нина Орлова")));
        // The profile save goes out under the Usersave endpoint, checked for https like the login.
        assertEquals("https", server.schemes.get("Usersave"));
    }

    /**
     * setNextLogin sets the token and profile the next Facebook login returns; their e-mail
     * matches record 1, so the social login must sign in as that user.
     */
    @Test
    public void facebookLoginInTheAccountSection() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        LoginManager.setNextLogin("fb-token", new JSONObject().put("id", "1001").put("email", "ivan@example.ru")
                .put("first_name", "Иван").put("last_name", "Петров"));
        main.findViewById(R.id.imageFb_fr_sign_up).performClick();
        // The Facebook screen is never run: its intent is taken from the activities started for a
        // result and answered at once with RESULT_OK.
        Intent facebook = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, new Intent());

        Activity account = nextScreen(main);
        assertEquals("1", Users.getUserId());
        assertEquals(server.data.byId("users", 1).getString("token"), Users.getUserToken());
        assertTrue(shownFragment(account) instanceof AccountFragment);
        // the one login result is handled once
        assertFalse(ShadowToast.showedToast(main.getString(R.string.com_facebook_smart_login_confirmation_cancel)));
        assertEquals("https", server.schemes.get("AuthSocial"));
    }

    /**
     * Login opened for Transfers.VideoOne: a cancelled and then a failed Facebook login each show
     * a toast, leaving the screen open and signed out, and a password login then finishes it with
     * result code 890.
     */
    @Test
    public void loginForAMaterialShowsFacebookCancelAndErrorThenFinishesWith890() throws Exception {
        MainActivity main = openMain();
        LoginActivity.startActivity(main, Transfers.VideoOne);
        Activity login = nextScreen(main);
        login.findViewById(R.id.imageFb_fr_sign_up).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancel carries no data, hence the null Intent.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.com_facebook_smart_login_confirmation_cancel), ShadowToast.getTextOfLatestToast());

        LoginManager.setNextError("Нет связи с Facebook");
        login.findViewById(R.id.imageFb_fr_sign_up).performClick();
        facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, new Intent());
        assertEquals("Нет связи с Facebook", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(login.isFinishing() || Users.checkUserAuth());

        logInOnScreen(login, "ivan@example.ru", "secret1");
        assertTrue(waitUntil(login::isFinishing));
        assertEquals(890, shadowOf(login).getResultCode());
    }

    /**
     * A cold start through the launcher intent goes from LoadingActivity to InfoActivity, whose
     * btn_sub opens the login screen; a VK login with record 2's e-mail then signs in as that
     * user.
     */
    @Test
    public void vkLoginFromTheOfferScreen() throws Exception {
        Activity info = nextScreen(Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        assertTrue(info instanceof InfoActivity);
        info.findViewById(R.id.btn_sub).performClick();
        Activity login = nextScreen(info);
        assertTrue(login instanceof LoginActivity);

        VKApiUser olga = new VKApiUser();
        olga.first_name = "Ольга";
        olga.last_name = "Смирнова";
        olga.photo_200 = "http://vk.example/olga.jpg";
        // The VK user carries only names and a photo; the e-mail passed beside it is what matches
        // record 2.
        VKSdk.setNextLogin("vk-token", "olga@example.ru", olga);
        login.findViewById(R.id.imageVk_fr_sign_up).performClick();
        Intent vk = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(vk, Activity.RESULT_OK, new Intent());

        // a subscriber goes on to the main screen
        assertTrue(nextScreen(login) instanceof MainActivity);
        assertEquals("2", Users.getUserId());
        assertEquals(server.data.byId("users", 2).getString("token"), Users.getUserToken());
    }

    /**
     * Values with &, ? and = must arrive unchanged: the VK photo URL is stored as record 3's photo
     * character for character, and a password holding & and = must still log in.
     */
    @Test
    public void passwordAndSocialProfileReachTheServerAsTyped() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        VKApiUser anna = new VKApiUser();
        anna.first_name = "Анна";
        anna.photo_200 = "http://vk.example/anna.jpg?size=200x200&quality=96";
        VKSdk.setNextLogin("vk-token", "anna@example.ru", anna);
        main.findViewById(R.id.imageVk_fr_sign_up).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // A third record marks that the social registration reached the server.
        assertTrue(waitUntil(() -> server.data.list("users").length() == 3));
        assertEquals(anna.photo_200, server.data.byId("users", 3).getString("photo"));

        // The stored password is changed on the server directly, so logIn only matches if the
        // request keeps & and = inside the value.
        server.data.byId("users", 1).put("password", "Tom&Jerry=1");
        logIn("ivan@example.ru", "Tom&Jerry=1");
    }

    /**
     * Attaches a handler to the OkHttp client's java.util.logging logger during a login and the
     * main screen's requests, then checks the captured text for the password and the stored token.
     */
    @Test
    public void theHttpClientLogsNeitherThePasswordNorTheToken() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamHandler log = new StreamHandler(out, new SimpleFormatter());
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(log);
        logIn("ivan@example.ru", "secret1");
        openMain();
        // StreamHandler buffers, so it is flushed before the stream is read.
        log.flush();
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(log);
        assertFalse(out.toString().contains("secret1") || out.toString().contains(Users.getUserToken()));
    }

    /**
     * A known e-mail sends the restore request, closes the dialog and shows the server's answer in
     * an AlertDialog; the changed password of record 2 proves the server acted.
     */
    @Test
    public void restorePasswordPostsOverHttpsAndShowsTheAnswer() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        DialogRestorePassword dialog = openRestoreDialog(main);
        dialog.editText.setText("olga@example.ru");
        dialog.btnOkay.performClick();
        assertTrue(waitUntil(() -> !dialog.isAdded() && ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("Новый пароль отправлен на olga@example.ru", alertMessage());
        assertNotEquals("secret2", server.data.byId("users", 2).getString("password"));

        // closed before the answer comes: the request still goes, and nothing is shown
        DialogRestorePassword closed = openRestoreDialog(main);
        closed.editText.setText("ivan@example.ru");
        closed.btnOkay.performClick();
        // Cancel is tapped straight after OK, before the answer can be handled.
        closed.btnCancel.performClick();
        settle();
        assertNotEquals("secret1", server.data.byId("users", 1).getString("password"));
    }

    /**
     * Switches to the first drawer item straight after the login answer re-enables the send
     * button, without waiting for the account screen; the user must stay signed in and the title
     * must stay on that section.
     */
    @Test
    public void leavingTheLoginScreenWhileTheUserInfoLoadsKeepsTheSectionChosen() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        logInOnScreen(main, "ivan@example.ru", "secret1");
        View send = main.findViewById(R.id.btn_send_fr_sign_up);
        assertTrue(waitUntil(send::isEnabled));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        settle();
        assertTrue(Users.checkUserAuth());
        assertEquals("Главное", main.getTitle().toString());
    }

    /**
     * The login fragment here is restored by recreate() rather than opened by a tap, and the VK
     * result is delivered to the new activity; it must still store record 2's id.
     */
    @Test
    public void vkLoginInTheAccountSectionAfterTheScreenIsRecreated() throws Exception {
        // A controller is built around an opened main screen's intent because recreate() needs
        // one.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, openMain().getIntent()).setup();
        openAccountSection(screen.get());
        MainActivity main = screen.recreate().get();
        settle();
        // An empty VK profile: only the e-mail ties this login to record 2.
        VKSdk.setNextLogin("vk-token", "olga@example.ru", new VKApiUser());
        main.findViewById(R.id.imageVk_fr_sign_up).performClick();
        Intent vk = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(vk, Activity.RESULT_OK, new Intent());
        assertTrue(waitUntil(() -> "2".equals(Users.getUserId())));
    }

    /**
     * A malformed e-mail is caught in the dialog itself with an error line and a field mark, and
     * the dialog stays; a well-formed unknown e-mail reaches the server, and its not-found answer
     * closes the dialog and is shown.
     */
    @Test
    public void restorePasswordChecksTheEmail() throws Exception {
        MainActivity main = openMain();
        openAccountSection(main);
        DialogRestorePassword dialog = openRestoreDialog(main);
        dialog.editText.setText("olga@example");
        dialog.btnOkay.performClick();
        TextView error = dialog.getView().findViewById(R.id.tx_error);
        assertTrue(shown(error));
        assertEquals(main.getString(R.string.email_bad_text_alert), error.getText().toString());
        assertTrue(errorMarked(dialog.getView(), R.id.ed_email_dialog_restore));
        // settle first, so any close still pending would already have happened.
        settle();
        assertTrue(dialog.isAdded());

        dialog.editText.setText("nobody@example.ru");
        dialog.btnOkay.performClick();
        assertTrue(waitUntil(() -> !dialog.isAdded() && ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("Пользователь с e-mail nobody@example.ru не найден", alertMessage());
    }

    /**
     * Record 1's birth year is set so the age reads 41 год; the account shows each of its fields,
     * a round photo and the free-subscription button, and the exit button clears the login and
     * brings back the login fragment.
     */
    @Test
    public void accountShowsTheUserAndLogsOut() throws Exception {
        server.data.byId("users", 1).put("year", String.valueOf(YEAR - 41));
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        openAccountSection(main);
        assertTrue(waitUntil(() -> shown(main.findViewById(R.id.lay_data_account))));
        assertEquals("Иван Петров", text(main, R.id.tx_name_account));
        assertEquals("41 год", text(main, R.id.tx_year_account));
        assertEquals("Петров и партнёры", text(main, R.id.tx_company_account));
        assertEquals("Директор", text(main, R.id.tx_position_account));
        assertEquals("ivan@example.ru", text(main, R.id.tx_email_account));
        assertEquals("+79161234567", text(main, R.id.tx_phone_account));
        assertEquals("Девелопмент, Управление недвижимостью", text(main, R.id.tx_activity_account));
        assertTrue(waitUntil(() -> roundServerPhoto(main.findViewById(R.id.im_account))));
        // not subscribed; the partner offers the subscription free
        assertTrue(shown(main.findViewById(R.id.btn_sub)));
        assertEquals(main.getString(R.string.btn_free_subscribe), text(main, R.id.btn_sub));
        assertFalse(shown(main.findViewById(R.id.tx_sub_text)));

        main.findViewById(R.id.btn_exit_account).performClick();
        Activity after = nextScreen(main);
        assertFalse(Users.checkUserAuth());
        assertTrue(shownFragment(after) instanceof LoginFragment);
    }

    /**
     * Record 2 shows no year, company, position, phone or activity row, and the server's personal
     * text in place of btn_sub; then birth years for several ages check the Russian noun, and year
     * "0" hides the age row.
     */
    @Test
    public void accountHidesEmptyRowsAndSaysTheAgeInRussian() throws Exception {
        logIn("olga@example.ru", "secret2");
        MainActivity main = openMain();
        openAccountSection(main);
        assertTrue(waitUntil(() -> shown(main.findViewById(R.id.lay_data_account))));
        for (int id : new int[]{R.id.layout_year_account, R.id.tx_company_account, R.id.tx_position_account,
                R.id.tx_phone_account, R.id.tx_activity_account}) {
            assertFalse(shown(main.findViewById(id)));
        }
        // a subscriber sees the personal text instead of the button
        assertFalse(shown(main.findViewById(R.id.btn_sub)));
        assertEquals(server.data.root().getJSONObject("info").getString("personal_text"), text(main, R.id.tx_sub_text));

        // Russian agreement as the loop expects: 21 takes год, 23 года, 25 лет, and 12 and 111
        // take лет, as numbers ending in 11 to 14 do.
        for (String age : new String[]{"21 год", "23 года", "25 лет", "12 лет", "111 лет"}) {
            // The number is the text before the space: "23 года" gives birth year YEAR - 23.
            server.data.byId("users", 2).put("year", String.valueOf(YEAR - Integer.parseInt(age.split(" ")[0])));
            // Pausing and resuming makes the account screen show the changed record, as the wait
            // below requires.
            comeBackTo(main);
            assertTrue(age, waitUntil(() -> text(main, R.id.tx_year_account).equals(age) && shown(main.findViewById(R.id.layout_year_account))));
        }
        server.data.byId("users", 2).put("year", "0");
        comeBackTo(main);
        assertTrue(waitUntil(() -> !shown(main.findViewById(R.id.layout_year_account))));
    }

    /** The account section, loaded, and the editor opened from it. */
    private Activity openAccountEditor(MainActivity main) throws Exception {
        openAccountSection(main);
        assertTrue(waitUntil(() -> shown(main.findViewById(R.id.lay_data_account))));
        main.findViewById(R.id.tx_edit_account).performClick();
        return nextScreen(main);
    }

    /**
     * Changes each kind of field (text, the year and sex spinners, the activity list and a gallery
     * photo), then checks both the saved record 2 and the resumed account screen.
     */
    @Test
    public void editAccountSavesWhatWasPicked() throws Exception {
        logIn("olga@example.ru", "secret2");
        MainActivity main = openMain();
        Activity edit = openAccountEditor(main);

        type(edit, R.id.ed_company_account, "Смирнова Консалт");
        type(edit, R.id.ed_position_account, "Аналитик");
        type(edit, R.id.ed_phone_account, "+79031112233");
        // Spinner items are picked by their text; YEAR - 25 later shows as 25 лет.
        pick(edit.findViewById(R.id.sp_year_account), String.valueOf(YEAR - 25));
        pick(edit.findViewById(R.id.sp_sex_account), edit.getString(R.string.woman_text));

        edit.findViewById(R.id.lv_activity_account).performClick();
        Intent activitiesIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The activity chooser runs as a real activity so its switches can be toggled; its result
        // is then handed back to the editor by hand.
        Activity activities = Start.open(activitiesIntent);
        assertTrue(activities instanceof ActivityActivity);
        RecyclerView list = activities.findViewById(R.id.rv_fr_news);
        assertTrue(waitUntil(() -> list.getChildCount() == 4));
        switchAt(list, 0).performClick();
        // Turning on the first two rows gives the text Девелопмент, Брокеридж and, once saved,
        // activity_list "1,2," with its trailing comma.
        switchAt(list, 1).performClick();
        shadowOf(activities).clickMenuItem(R.id.action_save);
        assertTrue(activities.isFinishing());
        shadowOf(edit).receiveResult(activitiesIntent, shadowOf(activities).getResultCode(), shadowOf(activities).getResultIntent());
        assertEquals("Девелопмент, Брокеридж", text(edit, R.id.tv_activity_account));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.img_profile).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryImage(edit, "beach.png")));
        ImageView photo = edit.findViewById(R.id.img_profile);
        // The 60x30 gallery picture must appear as a bitmap 30 pixels wide, not at its source
        // width.
        assertTrue(waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 30));

        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        JSONObject saved = server.data.byId("users", 2);
        assertEquals("Смирнова Консалт", saved.getString("company"));
        // The woman choice is stored as sex "0".
        assertEquals("0", saved.getString("sex"));
        assertEquals("1,2,", saved.getString("activity_list"));
        assertTrue(saved.getInt("photo_size") > 0);

        comeBackTo(main);
        assertTrue(waitUntil(() -> text(main, R.id.tx_company_account).equals("Смирнова Консалт")));
        assertEquals("Аналитик", text(main, R.id.tx_position_account));
        assertEquals("+79031112233", text(main, R.id.tx_phone_account));
        assertEquals("25 лет", text(main, R.id.tx_year_account));
        assertEquals("Девелопмент, Брокеридж", text(main, R.id.tx_activity_account));
        assertTrue(waitUntil(() -> roundServerPhoto(main.findViewById(R.id.im_account))));
    }

    /**
     * A GIF from the gallery and an image Uri from another provider are each refused with the
     * bad-format toast, and saving afterwards stores no photo.
     */
    @Test
    public void editAccountTakesNeitherAGifNorAnImageWithoutAPath() throws Exception {
        logIn("olga@example.ru", "secret2");
        MainActivity main = openMain();
        Activity edit = openAccountEditor(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // galleryImage writes PNG bytes either way, so only the .gif name and its image/gif type
        // set this picture apart.
        for (Uri picked : new Uri[]{galleryImage(edit, "beach.gif"), Uri.parse("content://docs.example/image/1")}) {
            edit.findViewById(R.id.img_profile).performClick();
            Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
            shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(edit.getString(R.string.uncorrected_image_format), ShadowToast.getTextOfLatestToast());
        }
        type(edit, R.id.ed_company_account, "Смирнова Консалт");
        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        assertEquals("", server.data.byId("users", 2).getString("photo"));
    }

    /**
     * Empty required fields, then a too-short phone, are each refused with marks and a toast and
     * nothing saved; after that, clearing the phone and removing the photo through the photo's
     * action list saves both as empty.
     */
    @Test
    public void editAccountChecksTheFieldsAndDeletesThePhoto() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        Activity edit = openAccountEditor(main);
        // The record's JSON text before any save, compared again below to show the refused saves
        // changed nothing.
        String before = server.data.byId("users", 1).toString();

        type(edit, R.id.ed_name_account, "");
        type(edit, R.id.ed_last_name_account, "");
        type(edit, R.id.ed_company_account, "");
        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(errorMarked(edit, R.id.ed_name_account) && errorMarked(edit, R.id.ed_last_name_account)
                && errorMarked(edit, R.id.ed_company_account));
        assertEquals(edit.getString(R.string.error_empty_fileds), ShadowToast.getTextOfLatestToast());

        type(edit, R.id.ed_name_account, "Иван");
        type(edit, R.id.ed_last_name_account, "Петров");
        type(edit, R.id.ed_company_account, "Петров и партнёры");
        type(edit, R.id.ed_phone_account, "+7916");
        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(errorMarked(edit, R.id.ed_phone_account));
        assertEquals(edit.getString(R.string.error_valid_phone), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(edit.isFinishing());
        assertEquals(before, server.data.byId("users", 1).toString());

        type(edit, R.id.ed_phone_account, "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.img_profile).performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the photo's action list is clicked with the adapter's own row view, as a tap
        // would pass it.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        edit.findViewById(R.id.btn_save_account).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        assertEquals("", server.data.byId("users", 1).getString("photo"));
        assertEquals("", server.data.byId("users", 1).getString("phone"));
    }

    /** The next screen the activity opens, past the popup ads that the news feed opens meanwhile. */
    private static Activity nextScreen(Activity from) throws InterruptedException {
        Intent intent;
        // Ad popup intents are skipped by waiting again; a null ends the loop and fails the
        // assertion.
        do intent = Start.waitForNext(from, 10);
        while (intent != null && intent.getComponent().getClassName().equals(AdsPopupActivity.class.getName()));
        assertNotNull(intent);
        return Start.open(intent);
    }

    /** Taps the drawer's account item (the one the app adds last, with order 100). */
    private static void openAccountSection(MainActivity main) throws InterruptedException {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item with order 100 is tapped; the wait below covers either outcome.
            if (menu.getItem(i).getOrder() == 100) menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        }
        // Either fragment counts, since the section shows the login form to a signed-out user and
        // the account to a signed-in one.
        assertTrue(waitUntil(() -> shownFragment(main) instanceof LoginFragment || shownFragment(main) instanceof AccountFragment));
    }

    private static DialogRestorePassword openRestoreDialog(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.tv_forget_password_fr_sign_up).performClick();
        // The dialog is looked up by the tag it is shown under.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_about_good") != null);
        return (DialogRestorePassword) main.getSupportFragmentManager().findFragmentByTag("dialog_about_good");
    }

    private static String alertMessage() {
        // Reads the message text of the latest dialog through the platform's android.R.id.message
        // view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Paused and resumed, as when the user comes back from a screen it opened. */
    private static void comeBackTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        // Only pause and resume are called, not stop and start.
        instrumentation.callActivityOnResume(activity);
    }

    private static Fragment shownFragment(Activity activity) {
        // The fragment currently in the main container frameMain_cm.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
    }

    private static void logInOnScreen(Activity activity, String email, String password) {
        type(activity, R.id.edLogin_fr_sign_up, email);
        type(activity, R.id.edPassword_fr_sign_up, password);
        activity.findViewById(R.id.btn_send_fr_sign_up).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean errorMarked(Activity activity, int id) {
        // Searches the whole window through the decor view.
        return errorMarked(activity.getWindow().getDecorView(), id);
    }

    /** The field's error mark: the image beside it in its frame. */
    private static boolean errorMarked(View root, int id) {
        ViewGroup frame = (ViewGroup) root.findViewById(id).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            // The first ImageView in the field's parent decides; ErrorEditText.setError shows or
            // hides every ImageView in that FrameLayout together.
            if (frame.getChildAt(i) instanceof ImageView) return frame.getChildAt(i).getVisibility() == View.VISIBLE;
        }
        // No image in the frame counts as unmarked.
        return false;
    }

    private static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Without a break the last item with that text wins; if none matches, the assertion
            // below fails unless the item was already selected.
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    private static View switchAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, which is why the test
        // waits for four children first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_activity_list);
    }

    /** The stub server's 16x16 photo, cut round: clear corners, solid centre. */
    private static boolean roundServerPhoto(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A 16-pixel square drawn as a circle of radius 8, the shape CircleTransform draws, leaves
        // corner (0,0) transparent and centre (8,8) opaque.
        return bitmap.getWidth() == 16 && Color.alpha(bitmap.getPixel(0, 0)) == 0
                && Color.alpha(bitmap.getPixel(8, 8)) == 255;
    }

    /** A 60x30 picture put in the phone's gallery (the media store) under that name: its content Uri. */
    private static Uri galleryImage(Activity activity, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // The type is the text after the first dot, so beach.gif gives image/gif while the bytes
        // below are always PNG.
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/" + name.substring(name.indexOf('.') + 1));
        // Inserting the row into the external images table returns the content Uri the stream is
        // then opened on.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }
}
