/*
 * Robolectric tests that drive the app's article screens against the stub server: drawer sections
 * and their paged feeds, rubric lists, the article screen with its links and share, the paywall
 * for guests and for users without a subscription, error and empty states, the font-size setting,
 * radio playback with its advert, and adapter rebinding. Expected texts come from server.data
 * records rather than literals, except rubric names and server messages. The helpers build on one
 * another. section opens a drawer item and waits for rows. position scrolls a list row by row,
 * which also pulls further pages, until a row's title matches the article's. find and row wrap
 * position, returning null or failing when no row matches.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.cre.ru.cre.adapters.AdapterNews;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.screens.ActivityFontSize;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.media.SliderImageActivity;
import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.screens.papers.RadioActivity;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.customviews.fontviews.CustomFontTextView;
import app.cre.ru.cre.utilities.radio.RadioPlayer;
import stubserver.Start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts from openMain and compares what the screens show with the stub server's data,
 * so editing a fixture record changes the expected values without touching the assertions.
 */
public class PapersTest extends AppTest {

    // drawer positions of the sections
    private static final int MAIN = 0, NEWS = 1, ANALYTICS = 2, INTERVIEW = 3, OPTIONS = 11;

    @Test
    public void sectionFeedShowsRowsLoadsNextPageAndOpensArticle() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = section(main, NEWS);
        // The row is located by matching article 1's title, so the assertion holds wherever that
        // article lands in the feed.
        View first = row(list, 1);
        JSONObject a1 = article(1);
        assertEquals(a1.getString("title"), text(first, R.id.title_item_news).trim());
        assertEquals(a1.getString("date"), text(first, R.id.date_item_news));
        assertEquals("Офисы", text(first, R.id.rubric_item_news));

        // 5 news, 4 a page: the fifth comes with the next page, asked for when the end is reached
        assertNotNull("second page", row(list, 5));
        // find scans every row and then waits a bounded time for the adapter to grow before
        // returning null. A null here means no row with article 6's title ever appeared, so each
        // absence check costs that full wait.
        assertNull("only news", find(list, 6));

        // The click goes to the row's inner clickable layout, the same view openArticle and
        // openPaywalled use, not to the row itself.
        row(list, 2).findViewById(R.id.layout_click_item_news).performClick();
        Activity paper = next(main);
        assertTrue(paper instanceof PaperActivity);
        // The article screen receives the article id as a long extra; 0 is only the default when
        // the extra is missing.
        assertEquals(2, paper.getIntent().getLongExtra("id", 0));
        // The article body loads after the screen starts, so its scroll view is waited for before
        // the title is read.
        waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news)));
        assertEquals(article(2).getString("title"), text(paper, R.id.tvTitle_act_paper).trim());
    }

    @Test
    public void eachSectionListsItsOwnTypes() throws Exception {
        MainActivity main = openMain();
        RecyclerView analytics = section(main, ANALYTICS);
        assertNotNull(row(analytics, 7));
        // Article 1 is a news item, so its absence shows the analytics feed filters by type, while
        // the MAIN feed below holds both 1 and 7.
        assertNull(find(analytics, 1));
        RecyclerView all = section(main, MAIN);
        assertNotNull(row(all, 1));
        assertNotNull(row(all, 7));
    }

    @Test
    public void rubricOfRowOpensThatRubricsList() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = section(main, NEWS);
        // The rubric area of the row has its own click target, separate from
        // layout_click_item_news, and opens the rubric screen instead of the article.
        row(list, 1).findViewById(R.id.lt_rubric_item_news).performClick();
        Activity rubric = next(main);
        assertTrue(rubric instanceof RubricActivity);
        assertEquals("Офисы", ((RubricActivity) rubric).getSupportActionBar().getTitle().toString());
        RecyclerView rubricList = rubric.findViewById(R.id.rv_fr_news);
        // The rubric screen fills its list asynchronously, so the adapter is waited for before
        // rows are searched.
        waitUntil(() -> rubricList.getAdapter() != null);
        assertNotNull(row(rubricList, 5));
        // Each absence check walks the whole rubric list and then waits for more pages, so the
        // loop pays the bounded wait three times.
        for (long other : new long[]{2, 3, 4}) assertNull(find(rubricList, other));
    }

    @Test
    public void articleShowsItsPartsAndLinks() throws Exception {
        MainActivity main = openMain();
        PaperActivity paper = openArticle(main, NEWS, 1);
        JSONObject a = article(1);
        assertEquals(a.getString("date"), text(paper, R.id.tvDate_act_paper));
        assertEquals(a.getString("author"), text(paper, R.id.tvAuthor_act_paper));
        assertEquals("Офисы", text(paper, R.id.tvRubric_act_paper));
        assertEquals(a.getString("announcement"), text(paper, R.id.tvAnnouncement_act_paper));
        TextView description = paper.findViewById(R.id.tvDescr_act_paper);
        assertTrue(description.getText().toString().startsWith("По данным консультантов"));
        // Casting to Spanned works only if the description was set as styled text. The first
        // ImageSpan's source is the img address taken from the article's HTML body.
        ImageSpan[] images = ((Spanned) description.getText()).getSpans(0, description.length(), ImageSpan.class);
        assertEquals("http://media.example/img/news-101-chart.png", images[0].getSource());

        paper.findViewById(R.id.myImageView_item_news).performClick();
        // getNextStartedActivity consumes started intents in order, which is why each click below
        // is followed at once by reading its own intent.
        Intent slider = shadowOf(paper).getNextStartedActivity();
        assertEquals(SliderImageActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(a.getString("image"), slider.getStringExtra("url"));

        paper.findViewById(R.id.lt_rubric_act_paper).performClick();
        Intent rubric = shadowOf(paper).getNextStartedActivity();
        assertEquals(RubricActivity.class.getName(), rubric.getComponent().getClassName());
        // The rubric link passes a query string rather than an id. The same searchString extra is
        // given to RubricActivity directly in emptyOrFailedListShowsItsMessage.
        assertEquals("rubric_id=1", rubric.getStringExtra("searchString"));

        shadowOf(paper).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser; the actual send intent travels inside it as EXTRA_INTENT. The
        // text is checked with startsWith, so anything after the title and url is allowed.
        Intent share = shadowOf(paper).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString("title") + "\n" + a.getString("url")));

        // see also: the other office news first; tapping opens it
        RecyclerView seeAlso = paper.findViewById(R.id.rv_seeAlso_act_paper);
        assertTrue(shown(seeAlso));
        // Row 0 is read straight from its holder, relying on the see-also list being laid out once
        // it is shown.
        View first = seeAlso.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(article(5).getString("title"), text(first, R.id.tv_title_see_also));
        first.performClick();
        Activity other = next(paper);
        assertEquals(5, other.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void paidArticleAsksToLogInThenReloadsForSubscriber() throws Exception {
        MainActivity main = openMain();
        PaperActivity paper = openPaywalled(main);
        // page renders the stub page's HTML to plain text, so the expected string is what the HTML
        // reads as, not its markup.
        assertEquals(page("subscribe-reg"), text(paper, R.id.tx_info));
        assertFalse(shown(paper.findViewById(R.id.btn_sub)));
        paper.findViewById(R.id.btn_reg).performClick();
        // The intent recorded for the result request is kept so receiveResult below can deliver
        // the result to this same request.
        Intent login = shadowOf(paper).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The login happens before the result is delivered, so the reload triggered by the result
        // already runs as a subscriber.
        logIn("olga@example.ru", "secret2");
        // The second argument is the result code handed back to the article screen; the request
        // code is matched through the recorded login intent.
        shadowOf(paper).receiveResult(login, 890, null);
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news))));
        assertFalse(shown(paper.findViewById(R.id.lay_limit)));
        assertEquals(article(3).getString("title"), text(paper, R.id.tvTitle_act_paper).trim());
    }

    @Test
    public void paidArticleOffersSubscriptionToUserWithout() throws Exception {
        MainActivity main = openMain();
        // Logging in before opening gives a user who is signed in but not subscribed, so the
        // screen offers buying a subscription instead of registering.
        logIn("ivan@example.ru", "secret1");
        PaperActivity paper = openPaywalled(main);
        assertEquals(page("subscribe-buy"), text(paper, R.id.tx_info));
        assertFalse(shown(paper.findViewById(R.id.btn_reg)));
        paper.findViewById(R.id.btn_sub).performClick();
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(paper).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void unknownMaterialShowsServersMessage() throws Exception {
        MainActivity main = openMain();
        // The article screen is opened directly with an id that has no record in the stub data, so
        // the server answers with its not-found message.
        Activity paper = Start.open(new Intent(main, PaperActivity.class).putExtra("id", 99L)
                .putExtra(Transfers.TRANF_TYPE_ELEMENT, Transfers.News.getStringValue()));
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.tv_error_act_paper))));
        // For articles the server's message appears as a toast; for radio, below, it appears in
        // the screen's own error view instead.
        assertEquals("Материал не найден", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(paper.findViewById(R.id.scrollView_act_news)));

        Activity radio = Start.open(new Intent(main, RadioActivity.class).putExtra("id", 1L)
                .putExtra(Transfers.TRANF_TYPE_FROM, Transfers.Main.getStringValue()));
        TextView error = radio.findViewById(R.id.tv_error_radio);
        assertTrue(waitUntil(() -> shown(error)));
        assertEquals("Материал не найден", error.getText().toString());
    }

    @Test
    public void emptyOrFailedListShowsItsMessage() throws Exception {
        MainActivity main = openMain();
        // Rubric 99 has no articles, so the list request succeeds with nothing in it and the
        // empty-list text is shown instead of rows.
        Activity empty = Start.open(new Intent(main, RubricActivity.class).putExtra("titleForItem", "Пусто")
                .putExtra("searchString", "rubric_id=99").putExtra(Transfers.TRANF_TYPE_ELEMENT, Transfers.News.getStringValue()));
        TextView error = empty.findViewById(R.id.tv_error_fr_news);
        assertTrue(waitUntil(() -> shown(error)));
        assertEquals(main.getString(R.string.error_list_empty), error.getText().toString());

        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the next HTTP requests fail to connect. The old value is put back in
        // finally so the change does not leak into later tests, even when an assertion fails.
        System.setProperty("http.proxyPort", "1");
        try {
            // drawer is used instead of section because section would assert that rows appear,
            // which never happens when the request fails.
            drawer(main, ANALYTICS);
            TextView failed = main.findViewById(R.id.tv_error_fr_news);
            assertTrue(waitUntil(() -> shown(failed)));
            assertEquals(main.getString(R.string.just_error), failed.getText().toString());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void chosenFontSizeScalesArticleTexts() throws Exception {
        MainActivity main = openMain();
        drawer(main, OPTIONS);
        main.findViewById(R.id.lt_font_size_fr_opt).performClick();
        Activity font = next(main);
        assertTrue(font instanceof ActivityFontSize);
        CustomFontTextView sample = font.findViewById(R.id.tx_text3);
        float normal = font.getResources().getDimension(R.dimen.text_normal);
        // The 0.01 tolerance absorbs float rounding in the text sizes.
        assertEquals(normal, sample.getTextSize(), 0.01);
        ((SeekBar) font.findViewById(R.id.seekBar)).setProgress(4);
        assertEquals(normal * 1.2f, sample.getTextSize(), 0.01);

        // An article opened afterwards already uses the saved size, so the choice is persisted and
        // not kept on the font screen alone.
        PaperActivity paper = openArticle(main, NEWS, 1);
        assertEquals(normal * 1.2f, ((TextView) paper.findViewById(R.id.tvDescr_act_paper)).getTextSize(), 0.01);
        // the screen comes back at the saved step
        drawer(main, OPTIONS);
        // next(View, Activity) clicks the font-size row and returns the font screen, whose seek
        // bar must come back at step 4.
        assertEquals(4, ((SeekBar) next(main.findViewById(R.id.lt_font_size_fr_opt), main).findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void radioPlaysItsFileThenTheAdvertAndShares() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = section(main, INTERVIEW);
        // Article 10 is the one in the interview section whose row opens RadioActivity instead of
        // PaperActivity.
        row(list, 10).findViewById(R.id.layout_click_item_news).performClick();
        Activity radio = next(main);
        assertTrue(radio instanceof RadioActivity);
        JSONObject a = article(10);
        assertTrue(waitUntil(() -> shown(radio.findViewById(R.id.scroll_radio))));
        assertEquals(a.getString("title"), text(radio, R.id.tv_title_radio));

        radio.findViewById(R.id.btn_play_radio).performClick();
        // player reads RadioPlayer's private media players through reflection, because the screen
        // exposes no accessor for them.
        android.media.MediaPlayer media = player(radio, "mMediaPlayer");
        android.media.MediaPlayer advert = player(radio, "mAdvertPlayer");
        // DataSource.toDataSource wraps the url the same way the shadow records it, so the two are
        // compared as equal objects.
        assertEquals(DataSource.toDataSource(a.getString("radio_file")), shadowOf(media).getDataSource());
        // The advert player is expected to hold the advert link that a freshly built ItemInfo
        // reports.
        assertEquals(DataSource.toDataSource(new ItemInfo().getAdvertSoundLink()), shadowOf(advert).getDataSource());
        assertTrue(waitUntil(media::isPlaying));
        assertFalse(advert.isPlaying());

        // Advancing the main looper's clock by 31 seconds runs every delayed task due in that
        // span. Afterwards the advert, not the article's file, is playing.
        shadowOf(getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertTrue(advert.isPlaying());
        assertFalse(media.isPlaying());

        // A second press on play while the advert runs stops the advert.
        radio.findViewById(R.id.btn_play_radio).performClick();
        assertFalse(advert.isPlaying());

        shadowOf(radio).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(radio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString("title") + "\n" + a.getString("url")));
    }

    @Test
    public void radioRebuiltAfterAnErrorWaitsToPrepareAndClosingReleasesThePlayers() throws Exception {
        MainActivity main = openMain();
        row(section(main, INTERVIEW), 10).findViewById(R.id.layout_click_item_news).performClick();
        Activity radio = next(main);
        assertTrue(waitUntil(() -> shown(radio.findViewById(R.id.scroll_radio))));
        // Idling first lets the players finish the setup queued when the screen loaded, before the
        // error is fired.
        shadowOf(getMainLooper()).idle();
        // This fires the main player's error listener with the shown what and extra codes, the
        // path that rebuilds the radio player.
        shadowOf(player(radio, "mMediaPlayer")).invokeErrorListener(-38, 0);
        Field f = RadioActivity.class.getDeclaredField("radioPlayer");
        f.setAccessible(true);
        // The rebuilt player has not prepared yet, so its state must not report that it can play.
        assertFalse("not ready before it has prepared", ((RadioPlayer) f.get(radio)).getPlayerState().onPlay());

        // The players are read again after the error, so the release checks below concern the
        // instances in the fields now.
        android.media.MediaPlayer media = player(radio, "mMediaPlayer"), advert = player(radio, "mAdvertPlayer");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(radio);
        // ShadowMediaPlayer reaches END only after release, so both checks show that onDestroy
        // released both players.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(advert).getState());

        // a listener added on its own hears the preparation too
        boolean[] prepared = {false};
        // The app's own MediaPlayer class is built here on its own, apart from RadioPlayer, to
        // check that an added prepare listener is called.
        app.cre.ru.cre.utilities.radio.MediaPlayer player = new app.cre.ru.cre.utilities.radio.MediaPlayer();
        player.addOnPrepareListener(mp -> prepared[0] = true);
        player.setDataSource("http://media.example/radio/1.mp3");
        player.prepareAsync();
        // Idling the main looper runs the shadow's posted preparation, which calls the listener.
        shadowOf(getMainLooper()).idle();
        assertTrue(prepared[0]);
    }

    @Test
    public void recycledRowGetsItsRubricBack() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = section(main, NEWS);
        AdapterNews adapter = (AdapterNews) list.getAdapter();
        // both rows found first: scrolling recycles holders, so the bound one is taken last
        int noRubric = position(list, 4), withRubric = position(list, 2);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(withRubric);
        // Binding the holder to a row without a rubric must hide the rubric area, and rebinding it
        // to a row with one must show it again with that row's rubric name. Together they show the
        // adapter resets visibility on every bind.
        adapter.onBindViewHolder(holder, noRubric);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.lt_rubric_item_news).getVisibility());
        adapter.onBindViewHolder(holder, withRubric);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.lt_rubric_item_news).getVisibility());
        assertEquals("Склады", text(holder.itemView, R.id.rubric_item_news));
    }

    // ---- helpers

    private JSONObject article(long id) {
        // The article record with this id from the stub server's article list, the same data the
        // server serves.
        return server.data.byId("articles", id);
    }

    private String page(String alias) throws Exception {
        org.json.JSONArray pages = server.data.list("pages");
        // The pages are searched linearly by alias. A missing alias fails the test with an
        // AssertionError naming the alias.
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getString("alias").equals(alias)) {
                return android.text.Html.fromHtml(pages.getJSONObject(i).getString("text")).toString();
            }
        }
        throw new AssertionError(alias);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void drawer(MainActivity main, int index) throws InterruptedException {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The menu item at the given index is looked up for its id, then triggered as if tapped; 0
        // means no flags.
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        // Idling lets the fragment transaction started by the menu action run before the caller
        // looks for the fragment.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a drawer section and waits for its first page. */
    private static RecyclerView section(MainActivity main, int index) throws InterruptedException {
        drawer(main, index);
        // The fragment now in frameMain_cm is the section just opened, since drawer idled the
        // looper.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
        RecyclerView list = shown.getView().findViewById(R.id.rv_fr_news);
        // Both conditions matter: an adapter set with no laid-out children would leave row lookups
        // with nothing to scroll.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    /** The adapter position of the article's row, scrolling down (and so paging) till it is found; -1 if never. */
    private int position(RecyclerView list, long id) throws InterruptedException {
        String title = article(id).optString("title");
        // The loop has no bound; it ends only by returning a position or -1.
        for (int p = 0; ; p++) {
            final int at = p;
            // At the end of the loaded items, the list waits up to 10 for another page, triggered
            // by the earlier scrolling. Example with 5 news at 4 a page: positions 0 to 3 are
            // read; at 4 the count is 4, so it waits; the second page makes it 5 and position 4 is
            // read; at 5 nothing more arrives, so -1.
            if (at >= list.getAdapter().getItemCount()
                    && !Start.waitUntil(() -> list.getAdapter().getItemCount() > at, 10)) return -1;
            list.scrollToPosition(at);
            // The holder may still be missing after this wait. Then t is null, and the loop moves
            // on instead of failing.
            Start.waitUntil(() -> list.findViewHolderForAdapterPosition(at) != null, 5);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(at);
            TextView t = holder == null ? null : holder.itemView.findViewById(R.id.title_item_news);
            // Titles are compared trimmed, as the row text may carry surrounding whitespace.
            if (t != null && t.getText().toString().trim().equals(title)) return at;
        }
    }

    private View find(RecyclerView list, long id) throws InterruptedException {
        int p = position(list, id);
        // The holder at p is still attached, because position scrolled to it last.
        return p < 0 ? null : list.findViewHolderForAdapterPosition(p).itemView;
    }

    private View row(RecyclerView list, long id) throws InterruptedException {
        View row = find(list, id);
        assertNotNull("row of article " + id, row);
        return row;
    }

    private PaperActivity openArticle(MainActivity main, int section, long id) throws InterruptedException {
        row(section(main, section), id).findViewById(R.id.layout_click_item_news).performClick();
        PaperActivity paper = (PaperActivity) next(main);
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news))));
        return paper;
    }

    private PaperActivity openPaywalled(MainActivity main) throws InterruptedException {
        // Article 3 is the fixture's paid news item; the asserts below check that its screen shows
        // the limit layout and hides the body.
        row(section(main, NEWS), 3).findViewById(R.id.layout_click_item_news).performClick();
        PaperActivity paper = (PaperActivity) next(main);
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.lay_limit))));
        assertFalse(shown(paper.findViewById(R.id.scrollView_act_news)));
        return paper;
    }

    private Activity next(View click, Activity from) throws InterruptedException {
        click.performClick();
        return next(from);
    }

    private static android.media.MediaPlayer player(Activity radio, String name) throws Exception {
        // Two reflection hops, RadioActivity.radioPlayer and then the named RadioPlayer field, tie
        // these tests to those private field names.
        Field f = RadioActivity.class.getDeclaredField("radioPlayer");
        f.setAccessible(true);
        Object radioPlayer = f.get(radio);
        Field p = RadioPlayer.class.getDeclaredField(name);
        p.setAccessible(true);
        return (android.media.MediaPlayer) p.get(radioPlayer);
    }
}
