/*
 * Exercises the photo and video sections, galleries, the photo slider, and the video player with
 * its paywall against the test server. Results are checked by reading the server's favourites,
 * comments, galleries and pages lists. Tests open a section by its drawer position, find rows by
 * title through `row`, which scrolls each content row into view, and follow started activities
 * with `next` or Robolectric's started-intent queue. Shares are checked by unwrapping the chooser
 * intent. The static seen set in `Utils` is cleared before each test, so only rows opened in the
 * current test are greyed.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.comments.CommentActivity;
import app.cre.ru.cre.screens.media.PhotoListActivity;
import app.cre.ru.cre.screens.media.SliderImageActivity;
import app.cre.ru.cre.screens.media.VideoPlayerActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Utils;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {

    /**
     * Positions of the photo and video sections in the drawer menu, as read by
     * `menu.getItem(index)`.
     */
    private static final int PHOTO = 4, VIDEO = 5;

    @Before
    public void forgetSeen() {
        Utils.see.clear();
    }

    @Test
    public void photoSectionPagesGalleriesTogglesHeartAndShares() throws Exception {
        // Logged in as user 1, so the hearts reflect that user's favourites. The photo section is
        // expected to hold three gallery rows.
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        RecyclerView list = openSection(main, PHOTO, 3);

        View row = row(list, "Открытие бизнес-центра «Невский»");
        // A photo row shows its date and photo count; the video mark stays hidden.
        assertEquals("12.03.2018", text(row, R.id.date_item_news));
        assertEquals("5 фото", text(row, R.id.photos_item_news));
        assertFalse(shown(row.findViewById(R.id.img_youtube_item_photos)));

        // Gallery 601 starts as a favourite of user 1. The click removes it on the server, waited
        // for because the request is asynchronous, and the heart turns to the outline icon.
        assertEquals(R.drawable.ic_fav_act_black, heart(list, "Открытие бизнес-центра «Невский»"));
        row.findViewById(R.id.btn_fav).performClick();
        assertTrue(waitUntil(() -> !favourite(1, 601)));
        assertEquals(R.drawable.ic_fav_black, heart(list, "Открытие бизнес-центра «Невский»"));
        // Gallery 602 is not a favourite yet, so the same click adds it and fills the heart.
        row(list, "Выставка MAPIC Russia").findViewById(R.id.btn_fav).performClick();
        assertTrue(waitUntil(() -> favourite(1, 602)));
        assertEquals(R.drawable.ic_fav_act_black, heart(list, "Выставка MAPIC Russia"));

        row(list, "Выставка MAPIC Russia").findViewById(R.id.btn_share).performClick();
        // Shared text is the title, the item link, a blank line and the app's `share_text`.
        assertEquals("Выставка MAPIC Russia\nhttp://cre.example/photo/602\n\n" + main.getString(R.string.share_text),
                sharedText(main));
    }

    @Test
    public void galleryRowOpensPhotoGridWithCommentsAndShare() throws Exception {
        // A comment on item 601 is put into the server data before the gallery opens, so the
        // comment counter reads 1.
        server.data.list("comments").put(new JSONObject().put("id", 100).put("id_item", 601).put("id_user", 2)
                .put("id_parent", 0).put("c_time", 1710500000).put("text", "Красивый атриум."));
        logIn("ivan@example.ru", "secret1");
        PhotoListActivity gallery = openGallery("Открытие бизнес-центра «Невский»");
        RecyclerView grid = gallery.findViewById(R.id.rv_photo_list);
        // Five photos, which matches the row's "5 фото".
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 5));
        assertEquals("Открытие бизнес-центра «Невский»", gallery.getTitle().toString());

        MenuItem comments = menu(gallery).findItem(R.id.action_comment);
        assertTrue(comments.isVisible());
        assertEquals("1", text(comments.getActionView(), R.id.tvCountComment1));
        comments.getActionView().performClick();
        // The counter's tap starts `CommentActivity`, with the gallery id 601 passed as a long
        // extra.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(601L, intent.getLongExtra("id", 0));

        shadowOf(gallery).clickMenuItem(R.id.action_share);
        // Sharing from the gallery menu uses the URL of its first photo, 1.jpg.
        assertTrue(sharedText(gallery).startsWith("Открытие бизнес-центра «Невский»\nhttp://media.example/gallery/601/1.jpg\n"));
    }

    @Test
    public void photoOpensSliderAtItsPlaceAndSharesCurrentPhoto() throws Exception {
        PhotoListActivity gallery = openGallery("Выставка MAPIC Russia");
        RecyclerView grid = gallery.findViewById(R.id.rv_photo_list);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 3));
        // Position 2 may not be laid out yet, so the test waits for its holder before tapping it.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Activity slider = next(gallery);
        assertTrue(slider instanceof SliderImageActivity);
        ViewPager pager = slider.findViewById(R.id.vp_slider_image);
        // The pager holds all three photos and opens on the tapped position 2. The share sends the
        // current photo, which is file 3.jpg, with no title in front.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        slider.findViewById(R.id.img_share_slider).performClick();
        assertEquals("http://media.example/gallery/602/3.jpg\n\n" + slider.getString(R.string.share_text), sharedText(slider));
    }

    @Test
    public void videoRowPlaysItsVideoAndShowsComments() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = openSection(main, VIDEO, 3);
        View row = row(list, "Итоги года на рынке офисов");
        // A video row shows the video mark and hides the block around the photo count.
        assertTrue(shown(row.findViewById(R.id.img_youtube_item_photos)));
        assertFalse(shown((View) row.findViewById(R.id.photos_item_news).getParent()));
        VideoPlayerActivity player = play(main, list, "Итоги года на рынке офисов");
        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment)
                player.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertNotNull(fragment);
        // The player's fragment is loaded with the video id the server lists for this row.
        assertEquals("aBcD123xYz0", fragment.getPlayer().getVideoId());
        assertTrue(shown(player.findViewById(R.id.youtube_fragment)));
        // The comment counter is searched from the window's decor view, so it is found wherever
        // the screen places it.
        assertEquals("1", text(player.getWindow().getDecorView(), R.id.tvCountComment1));
        assertFalse(shown(player.findViewById(R.id.lay_limit)));
        player.findViewById(R.id.ic_share).performClick();
        assertTrue(sharedText(player).startsWith("Итоги года на рынке офисов\nhttp://www.youtube.com/watch?v=aBcD123xYz0\n"));
    }

    @Test
    public void paidVideoShowsPaywallWithLoginOrSubscribe() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = openSection(main, VIDEO, 3);
        String paid = "Интервью: девелопер о новых складах";
        VideoPlayerActivity anonymous = play(main, list, paid);
        // For an anonymous user the paywall shows the "subscribe-reg" page text and offers only
        // registration; share and subscribe are hidden.
        assertTrue(waitUntil(() -> shown(anonymous.findViewById(R.id.lay_limit))));
        assertEquals(page("subscribe-reg"), text(anonymous.findViewById(R.id.lay_limit), R.id.tx_info));
        assertFalse(shown(anonymous.findViewById(R.id.ic_share)));
        assertFalse(shown(anonymous.findViewById(R.id.btn_sub)));
        anonymous.findViewById(R.id.btn_reg).performClick();
        // Login is started for a result, and the intent is kept so that result can be delivered to
        // this player later.
        Intent login = shadowOf(anonymous).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        logIn("ivan@example.ru", "secret1");
        // A logged-in user without a purchase sees the "subscribe-buy" text; registration is
        // hidden, and subscribe opens `SubscribeActivity`.
        VideoPlayerActivity unpaid = play(main, list, paid);
        assertTrue(waitUntil(() -> shown(unpaid.findViewById(R.id.lay_limit))));
        assertEquals(page("subscribe-buy"), text(unpaid.findViewById(R.id.lay_limit), R.id.tx_info));
        assertFalse(shown(unpaid.findViewById(R.id.btn_reg)));
        unpaid.findViewById(R.id.btn_sub).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());

        logIn("olga@example.ru", "secret2");
        // This user passes the paywall: the video is shown, and the comment counter is hidden as
        // well.
        VideoPlayerActivity subscriber = play(main, list, paid);
        assertTrue(waitUntil(() -> shown(subscriber.findViewById(R.id.youtube_fragment))));
        assertFalse(shown(subscriber.findViewById(R.id.lay_limit)));
        assertFalse(shown(subscriber.findViewById(R.id.tvCountComment1)));
        // the subscriber logged in from the first player's paywall: that player loads the video
        shadowOf(anonymous).receiveResult(login, 890, null);
        assertTrue(waitUntil(() -> anonymous.getSupportFragmentManager().findFragmentById(R.id.youtube_fragment) != null));
    }

    @Test
    public void openedGalleryRowIsGreyedWhenTheSectionShowsAgain() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = openSection(main, PHOTO, 3);
        // Opening the gallery, and waiting for its two photos, marks the row as seen.
        row(list, "Складской комплекс в Подольске").findViewById(R.id.layout_click_item_news).performClick();
        PhotoListActivity gallery = (PhotoListActivity) next(main);
        assertTrue(waitUntil(() -> ((RecyclerView) gallery.findViewById(R.id.rv_photo_list)).getAdapter().getItemCount() == 2));

        // Reopening the section colours the opened row's title `color_see_gray`, while a row not
        // opened keeps another colour.
        RecyclerView again = openSection(main, PHOTO, 3);
        int grey = main.getResources().getColor(R.color.color_see_gray);
        assertEquals(grey, ((TextView) row(again, "Складской комплекс в Подольске").findViewById(R.id.title_item_news)).getCurrentTextColor());
        assertTrue(grey != ((TextView) row(again, "Выставка MAPIC Russia").findViewById(R.id.title_item_news)).getCurrentTextColor());
    }

    @Test
    public void heartAsksAnonymousToLogInAndTurnsBackWhenRefused() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = openSection(main, PHOTO, 3);
        // The favourites count before the taps; neither tap below may change it.
        int favourites = server.data.list("favourites").length();
        // An anonymous heart tap shows a dialog instead of saving, and the heart stays the outline
        // icon.
        row(list, "Выставка MAPIC Russia").findViewById(R.id.btn_fav).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(favourites, server.data.list("favourites").length());
        assertEquals(R.drawable.ic_fav_black, heart(list, "Выставка MAPIC Russia"));

        logIn("ivan@example.ru", "secret1");
        // Removing the galleries record at index 1 makes the server no longer find this item. The
        // tap shows a "not found" toast and changes neither the heart nor the favourites.
        server.data.list("galleries").remove(1);
        row(list, "Выставка MAPIC Russia").findViewById(R.id.btn_fav).performClick();
        assertTrue(waitUntil(() -> "Материал не найден".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.drawable.ic_fav_black, heart(list, "Выставка MAPIC Russia"));
        assertEquals(favourites, server.data.list("favourites").length());
    }

    @Test
    public void galleryThatFailsToLoadShowsError() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = openSection(main, PHOTO, 3);
        // The record at index 2 is removed before the gallery opens. The load fails with an error
        // view and toast, and the comment action is hidden.
        server.data.list("galleries").remove(2);
        row(list, "Складской комплекс в Подольске").findViewById(R.id.layout_click_item_news).performClick();
        PhotoListActivity gallery = (PhotoListActivity) next(main);
        assertTrue(waitUntil(() -> shown(gallery.findViewById(R.id.tv_error_photo_list))));
        assertEquals("Галерея не найдена", ShadowToast.getTextOfLatestToast());
        assertFalse(menu(gallery).findItem(R.id.action_comment).isVisible());
    }

    // --- helpers

    private RecyclerView openSection(MainActivity main, int index, int rows) throws InterruptedException {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Runs the drawer item at `index` as if selected, then settles before the list is read.
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        settle();
        RecyclerView list = main.findViewById(R.id.rv_fr_news);
        // Waits until the adapter exists and holds exactly `rows` content rows; ad rows are not
        // counted.
        assertTrue("rows loaded", waitUntil(() -> list.getAdapter() != null && titles(list) == rows));
        return list;
    }

    private PhotoListActivity openGallery(String title) throws InterruptedException {
        // Each call opens its own main screen, so the gallery tests start from the photo section
        // afresh.
        MainActivity main = openMain();
        RecyclerView list = openSection(main, PHOTO, 3);
        row(list, title).findViewById(R.id.layout_click_item_news).performClick();
        return (PhotoListActivity) next(main);
    }

    private VideoPlayerActivity play(MainActivity main, RecyclerView list, String title) throws InterruptedException {
        // The same section list serves across logins; each call starts a new player reflecting the
        // current user.
        row(list, title).findViewById(R.id.layout_click_item_news).performClick();
        return (VideoPlayerActivity) next(main);
    }

    private static Menu menu(Activity activity) {
        // Menu items such as comment and share sit on the activity's toolbar menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Rows (not ads) in the list's adapter. */
    private static int titles(RecyclerView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only view type 1 counts as a content row. For example, three galleries with one ad
            // between them give 3.
            if (list.getAdapter().getItemViewType(i) == 1) count++;
        }
        return count;
    }

    /** The row with that title, scrolled into view. */
    private static View row(RecyclerView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows that are not content, such as ads, are skipped.
            if (list.getAdapter().getItemViewType(i) != 1) continue;
            final int position = i;
            // A holder exists only for a laid-out position, so each row is scrolled to and waited
            // for before being read. The title must match exactly.
            list.scrollToPosition(position);
            waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (title.equals(text(row, R.id.title_item_news))) return row;
        }
        // No content row carries the title, so the test fails here.
        throw new AssertionError("no row " + title);
    }

    private static int heart(RecyclerView list, String title) throws InterruptedException {
        // `settle` lets a pending heart update land. The icon is then identified by the resource
        // it was created from.
        settle();
        return shadowOf(((ImageView) row(list, title).findViewById(R.id.btn_fav)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean favourite(long user, long item) {
        JSONArray favourites = server.data.list("favourites");
        for (int i = 0; i < favourites.length(); i++) {
            JSONObject f = favourites.optJSONObject(i);
            // `optLong` reads a missing key as 0, so a record lacking either id matches no
            // positive user or item.
            if (f.optLong("id_user") == user && f.optLong("id_item") == item) return true;
        }
        return false;
    }

    private String page(String alias) throws Exception {
        JSONArray pages = server.data.list("pages");
        for (int i = 0; i < pages.length(); i++) {
            if (alias.equals(pages.getJSONObject(i).optString("alias"))) {
                // The page text is HTML; `Html.fromHtml` turns it into the plain text the
                // paywall's `TextView` shows.
                return android.text.Html.fromHtml(pages.getJSONObject(i).getString("text")).toString();
            }
        }
        throw new AssertionError("no page " + alias);
    }

    /** The text of the share chooser the activity started last. */
    private static String sharedText(Activity activity) {
        // Each call consumes one intent from the activity's started queue, so the share must be
        // the oldest one not yet read. It must be a chooser, and the text comes from the share
        // intent wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }
}
