/*
 * Robolectric tests that drive the app from the main screen to articles, their comments, the
 * favourites list and the discussions list, and check both the views and the stub server's JSON
 * lists in server.data. Each test either logs in or stays anonymous, opens a drawer section by its
 * menu position, opens an article from its feed, and reaches its comments through the article's
 * toolbar action. Screens started by another screen are picked up with next(), and the results
 * they return are handed back to the caller with receiveResult. menu() and pick() work as a pair
 * on the latest popup window, so menu() must run first; dialog() checks only the latest dialog.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.comments.CommentActivity;
import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.utilities.Users;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, comments and discussions, from the app's start against the stub server. */
public class CommentsTest extends AppTest {

    // drawer positions of the sections (News, Analytics and Interview at their articles' obj_type)
    private static final int DISCUSSION = 9, FAVORITES = 10;

    @Test
    public void commentsOfArticleListThreadsAddOneAndReturnTheCount() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        PaperActivity paper = openArticle(main, 1);
        CommentActivity comments = openComments(paper);
        // In this list, adapter position 0 is the article's title row and the comments start at
        // position 1, which is why texts() skips position 0.
        RecyclerView list = comments.findViewById(R.id.rv_fr_news);

        // the article's title on top, the newest thread first, replies after their comment and indented
        assertEquals(title("articles", 1), text(row(list, 0), R.id.title_news_com));
        assertEquals(asList("Ждём данных за второй квартал.", "Офисы в центре дорожают быстрее, чем на окраинах.",
                "Согласен, особенно в классе А.", "В классе B рост тоже заметен."), texts(list));
        // Position 2 is "Офисы…", the older thread's opening comment. Position 3 is its reply,
        // which must be drawn with the wider left margin.
        assertEquals("Ольга Смирнова", text(row(list, 2), R.id.title_item_com));
        assertTrue(indent(row(list, 3)) > indent(row(list, 2)));

        // The surrounding spaces should be trimmed, and the run of three line breaks should become
        // one. The expected text is "Новый\nкомментарий 100%", both in the list and in the stored
        // JSON. The list shows it first because it is now the newest thread.
        send(comments, "  Новый\n\n\nкомментарий 100%  ");
        assertEquals("Новый\nкомментарий 100%", texts(list).get(0));
        // The new comment is read as the last entry of the server's comments list. id_item 1 is
        // the article, and id_user 1 is the user who logged in.
        JSONObject added = last("comments");
        assertEquals(1, added.getLong("id_item"));
        assertEquals(1, added.getLong("id_user"));
        assertEquals("Новый\nкомментарий 100%", added.getString("text"));

        // On Back, the screen returns result code 1 and countComment 5: the four comments shown at
        // first plus the one just sent.
        comments.onBackPressed();
        assertEquals(1, shadowOf(comments).getResultCode());
        assertEquals(5, shadowOf(comments).getResultIntent().getIntExtra("countComment", -1));
    }

    @Test
    public void favouritesListOpensItemRemovesAfterConfirmAndDropsUnfavouritedRow() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        RecyclerView list = section(main, FAVORITES);
        String video = title("videos", 701), gallery = title("galleries", 601), article = title("articles", 1);
        // The expected order is video 701, gallery 601, then article 1, so the list mixes kinds of
        // material.
        assertEquals(asList(video, gallery, article), titles(list));

        // the article unfavourited on its own screen leaves the list on return
        byTitle(list, article).findViewById(R.id.layout_click_item_news).performClick();
        PaperActivity paper = (PaperActivity) next(main);
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news))));
        shadowOf(paper).clickMenuItem(R.id.action_favorites);
        // This polls the server data until user 1 no longer has a favourite row for item 1.
        assertTrue(waitUntil(() -> !favourite(1, 1)));
        paper.onBackPressed();
        // The article's result code and intent are given to main by hand, so main's result
        // handling runs and reloads the list without the article.
        shadowOf(main).receiveResult(paper.getIntent(), shadowOf(paper).getResultCode(), shadowOf(paper).getResultIntent());
        settle();
        assertEquals(asList(video, gallery), titles(list));

        // the heart in the list asks first
        byTitle(list, gallery).findViewById(R.id.btn_fav).performClick();
        // Tapping the heart in the list only opens this confirmation. The row goes away only after
        // the positive button is pressed.
        AlertDialog confirm = dialog(R.string.deleted_from_favorites);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> !favourite(1, 601)));
        settle();
        assertEquals(asList(video), titles(list));
    }

    @Test
    public void heartOnArticleAsksAnonymousToLogInAndAddsForUser() throws Exception {
        MainActivity main = openMain();
        PaperActivity paper = openArticle(main, 2);
        // The number of favourites is taken while no one is logged in. It must not change when the
        // anonymous user taps the heart.
        int before = server.data.list("favourites").length();
        shadowOf(paper).clickMenuItem(R.id.action_favorites);
        dialog(R.string.registration_user_alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(before, server.data.list("favourites").length());

        // logged in from the prompt, the user is back on the article
        Activity login = next(paper);
        ((EditText) login.findViewById(R.id.edLogin_fr_sign_up)).setText("ivan@example.ru");
        ((EditText) login.findViewById(R.id.edPassword_fr_sign_up)).setText("secret1");
        login.findViewById(R.id.btn_send_fr_sign_up).performClick();
        assertTrue(waitUntil(login::isFinishing));
        // 890 is the result code the login screen finishes with after a successful sign-in through
        // this prompt.
        assertEquals(890, shadowOf(login).getResultCode());
        // with no comments yet, the comment action still shows its icon
        View action = ((Toolbar) paper.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_comment).getActionView();
        // A width larger than the left plus right padding means the action view has content beside
        // its padding, so the icon is drawn even with a count of zero.
        assertTrue(action.getWidth() > action.getPaddingLeft() + action.getPaddingRight());
        shadowOf(paper).clickMenuItem(R.id.action_favorites);
        assertTrue(waitUntil(() -> favourite(1, 2)));
        // and it heads the user's favourites
        assertEquals(title("articles", 2), titles(section(main, FAVORITES)).get(0));
    }

    @Test
    public void discussionsShowUnreadOpenOneToReadAndDeleteOne() throws Exception {
        logIn("ivan@example.ru", "secret1");
        MainActivity main = openMain();
        RecyclerView list = section(main, DISCUSSION);
        // the drawer badge counts the discussions with unread comments
        assertTrue(waitUntil(() -> "2".equals(badge(main))));
        assertEquals(asList(title("articles", 6), title("articles", 1)), titles(list));
        View first = byTitle(list, title("articles", 1));
        // tx_count holds the unread count of the row (1 here), and tx_all_count holds all comments
        // of the article (4 here).
        assertEquals("1", text(first, R.id.tx_count));
        assertEquals("4", text(first, R.id.tx_all_count));

        first.findViewById(R.id.layout_click_item_news).performClick();
        CommentActivity comments = (CommentActivity) next(main);
        RecyclerView thread = comments.findViewById(R.id.rv_fr_news);
        assertTrue(waitUntil(() -> thread.getAdapter() != null));
        // Sending a comment from the discussion also counts as reading it. On return, the row's
        // unread mark is hidden and the total grows from 4 to 5.
        send(comments, "Спасибо за ответ");
        comments.onBackPressed();
        // Result code 1 is the one the comments screen sets on Back, as seen in the first test.
        shadowOf(main).receiveResult(comments.getIntent(), 1, shadowOf(comments).getResultIntent());
        settle();
        View read = byTitle(list, title("articles", 1));
        assertFalse(shown(read.findViewById(R.id.tx_count)));
        assertEquals("5", text(read, R.id.tx_all_count));

        // read on the server too: the list and the badge, asked anew
        RecyclerView again = section(main, DISCUSSION);
        assertEquals(asList(title("articles", 1), title("articles", 6)), titles(again));
        assertFalse(shown(byTitle(again, title("articles", 1)).findViewById(R.id.tx_count)));
        assertTrue(waitUntil(() -> "1".equals(badge(main))));

        // In a discussion row, btn_fav removes the discussion after a deleted_from_discussion
        // confirmation, in the same way the heart works in favourites.
        byTitle(again, title("articles", 6)).findViewById(R.id.btn_fav).performClick();
        dialog(R.string.deleted_from_discussion).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter count drops from 2 to 1 once the server has removed the discussion, and the
        // reopened section then lists only article 1.
        assertTrue(waitUntil(() -> again.getAdapter().getItemCount() == 1));
        assertEquals(asList(title("articles", 1)), titles(section(main, DISCUSSION)));
    }

    @Test
    public void othersCommentsRaiseUnreadAndOwnCommentStartsDiscussion() throws Exception {
        logIn("olga@example.ru", "secret2");
        MainActivity main = openMain();
        // Olga's comment on article 1 is the one that should raise Ivan's unread count for that
        // article.
        send(openComments(openArticle(main, 1)), "Ответ для Ивана");

        logIn("ivan@example.ru", "secret1");
        // The test waits until the stored user id is Ivan's (1), so the following comment is sent
        // as Ivan and not as Olga.
        assertTrue(waitUntil(() -> "1".equals(Users.getUserId())));
        send(openComments(openArticle(main, 2)), "Первый комментарий");
        RecyclerView list = section(main, DISCUSSION);
        // A user's own first comment starts a new discussion at the top (article 2) that has no
        // unread mark. Article 1 shows 2 unread: the one it already had plus Olga's.
        assertEquals(asList(title("articles", 2), title("articles", 1), title("articles", 6)), titles(list));
        assertFalse(shown(byTitle(list, title("articles", 2)).findViewById(R.id.tx_count)));
        assertEquals("2", text(byTitle(list, title("articles", 1)), R.id.tx_count));
    }

    @Test
    public void ownCommentsCanBeAnsweredEditedAndDeletedOthersOnlyAnswered() throws Exception {
        logIn("ivan@example.ru", "secret1");
        CommentActivity comments = openComments(openArticle(openMain(), 1));
        RecyclerView list = comments.findViewById(R.id.rv_fr_news);

        // Olga's comment: only answer; the answer goes to the end of its thread
        String answer = comments.getString(R.string.comment_answer), edit = comments.getString(R.string.comment_edit),
                delete = comments.getString(R.string.comment_delete);
        // Row 2 is Olga's comment. Someone else's comment offers only the answer item.
        assertEquals(asList(answer), menu(list, 2));
        pick(answer);
        assertEquals("Ольга Смирнова", text(comments.findViewById(R.id.lay_answer), R.id.tx_answer));
        send(comments, "Ольга Смирнова, да");
        // id_parent 1 ties the answer to Olga's comment. It appears at texts index 4 (row 5),
        // after the two replies already in that thread.
        assertEquals(1, last("comments").getLong("id_parent"));
        assertEquals("Ольга Смирнова, да", texts(list).get(4));
        assertFalse(shown(comments.findViewById(R.id.lay_answer)));

        // my reply: edit and delete; edited in place
        assertEquals(asList(answer, edit, delete), menu(list, 5));
        pick(edit);
        // Edit loads the comment's current text into the message field. The next send then changes
        // that same comment, in place at index 4, and does not append a new one.
        assertEquals("Ольга Смирнова, да", ((EditText) comments.findViewById(R.id.ed_message)).getText().toString());
        send(comments, "Ольга Смирнова, да, согласен");
        assertEquals("Ольга Смирнова, да, согласен", texts(list).get(4));
        assertEquals("Ольга Смирнова, да, согласен", last("comments").getString("text"));

        menu(list, 5);
        pick(delete);
        dialog(R.string.text_comment_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the list holds five rows again: the title row plus the
        // four comments it started with. The reply had id 9 on the server.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 5));
        assertNull(server.data.byId("comments", 9));
        // For each comment endpoint, the stub server records the scheme it was called with, and
        // each must be https.
        for (String endpoint : asList("AddComment", "UpdateComment", "DeleteComment")) {
            assertEquals(endpoint, "https", server.schemes.get(endpoint));
        }
    }

    @Test
    public void emptyMessageIsNotSentAndCancelledDeleteLeavesNextMessageNew() throws Exception {
        logIn("ivan@example.ru", "secret1");
        CommentActivity comments = openComments(openArticle(openMain(), 6));
        RecyclerView list = comments.findViewById(R.id.rv_fr_news);
        int before = server.data.list("comments").length();
        // my comment with an answer under it can't be deleted
        assertEquals(asList(comments.getString(R.string.comment_answer), comments.getString(R.string.comment_edit)), menu(list, 1));
        ((EditText) comments.findViewById(R.id.ed_message)).setText(" \n ");
        // A message made only of spaces and line breaks must be refused with the
        // text_error_comment toast, and nothing should reach the server.
        comments.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals(comments.getString(R.string.text_error_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.data.list("comments").length());

        send(comments, "Мой второй комментарий");
        menu(list, 1);
        pick(comments.getString(R.string.comment_delete));
        // The delete is cancelled with the negative button. The next send must still create a new
        // comment and not act on the one whose menu was opened.
        dialog(R.string.text_comment_delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        send(comments, "Третий комментарий");
        // The server ids are expected to follow on from the earlier list length, one per sent
        // comment, so before + 1 and before + 2 are the two new messages.
        assertEquals("Мой второй комментарий", server.data.byId("comments", before + 1).getString("text"));
        assertEquals("Третий комментарий", server.data.byId("comments", before + 2).getString("text"));
        assertEquals(asList("Третий комментарий", "Мой второй комментарий",
                "Склады в дефиците уже третий год.", "Строят мало, а спрос растёт."), texts(list));

        // the same when the confirmation is closed with Back
        menu(list, 1);
        pick(comments.getString(R.string.comment_delete));
        // cancel() closes the dialog as Back would, without pressing either button. The check that
        // follows is the same as for the negative button.
        dialog(R.string.text_comment_delete).cancel();
        settle();
        send(comments, "Четвёртый комментарий");
        assertEquals("Третий комментарий", server.data.byId("comments", before + 2).getString("text"));
        assertEquals("Четвёртый комментарий", server.data.byId("comments", before + 3).getString("text"));
    }

    @Test
    public void anonymousUserGetsLogInPromptInFavouritesAndDiscussions() throws Exception {
        MainActivity main = openMain();
        for (int section : new int[]{FAVORITES, DISCUSSION}) {
            // Both sections are opened through the drawer without being logged in. Each must show
            // the registration prompt text instead of its list.
            drawer(main, section);
            TextView error = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm).getView()
                    .findViewById(R.id.tv_error_fr_news);
            assertEquals(main.getString(R.string.registration_user_alert), error.getText().toString());
            assertFalse(shown(main.findViewById(R.id.rv_fr_news)));
        }
    }

    // ---- helpers

    private JSONObject last(String list) throws Exception {
        JSONArray items = server.data.list(list);
        // This returns the last item of the named list. On an empty list the index is -1, and
        // getJSONObject throws.
        return items.getJSONObject(items.length() - 1);
    }

    private String title(String list, long id) {
        // optString gives "" when the item has no title, so a missing title does not throw here.
        return server.data.byId(list, id).optString("title");
    }

    private boolean favourite(long user, long item) {
        JSONArray favourites = server.data.list("favourites");
        for (int i = 0; i < favourites.length(); i++) {
            JSONObject f = favourites.optJSONObject(i);
            // optLong gives 0 for a missing field, so a row without id_user or id_item never
            // matches a positive id.
            if (f.optLong("id_user") == user && f.optLong("id_item") == item) return true;
        }
        return false;
    }

    /** The drawer's discussions badge, or null when hidden. */
    private static String badge(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The discussions item is found by its position, DISCUSSION, in the navigation menu. Its
        // action view holds the count text, and it is hidden when there is nothing unread.
        View v = menu.getItem(DISCUSSION).getActionView();
        return v.getVisibility() == View.VISIBLE ? text(v, R.id.tx_count) : null;
    }

    /** The dialog shown with that message. */
    private static AlertDialog dialog(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The message text is read from android.R.id.message in the dialog's decor view and
        // compared with the string resource for that id.
        assertEquals(dialog.getContext().getString(message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        return dialog;
    }

    /** Opens a comment's menu; the items it offers. */
    private static List<String> menu(RecyclerView list, int position) throws InterruptedException {
        // Tapping the row's menu button opens a popup. The popup is left open, so that pick() can
        // act on the same window afterwards.
        row(list, position).findViewById(R.id.btn_menu).performClick();
        settle();
        List<String> out = new ArrayList<>();
        // The popup is the latest one known to the application shadow, and its item list is
        // searched for inside its content view.
        ListView items = menuList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) out.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        return out;
    }

    /** Taps an item of the open comment menu. */
    private static void pick(String title) throws InterruptedException {
        ListView items = menuList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Every item whose title matches is clicked. If none matches, nothing is clicked and
            // no error is raised.
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) items.performItemClick(null, i, 0);
        }
        settle();
    }

    private static ListView menuList(View view) {
        // This is a depth-first search that does not go into a ListView itself. For a view that is
        // not a ViewGroup the loop never runs, and the last line decides the result.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = menuList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The titles of the list's rows (ads have none). */
    private static List<String> titles(RecyclerView list) throws InterruptedException {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            TextView t = row(list, p).findViewById(R.id.title_item_news);
            // Rows without a title_item_news view, such as ads, are skipped. Titles are trimmed
            // before they are compared.
            if (t != null) out.add(t.getText().toString().trim());
        }
        return out;
    }

    private static void drawer(MainActivity main, int index) throws InterruptedException {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The menu item at that position is activated by its id, just as a tap in the drawer would
        // be.
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        settle();
    }

    /** Opens a drawer section and waits for its list. */
    private static RecyclerView section(MainActivity main, int index) throws InterruptedException {
        drawer(main, index);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
        RecyclerView list = shown.getView().findViewById(R.id.rv_fr_news);
        // The test waits for an adapter and at least one laid-out row. A section whose list stays
        // empty fails this assertion once the wait runs out.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    /** The article as a reader opens it from its section's feed. */
    private PaperActivity openArticle(MainActivity main, long id) throws InterruptedException {
        // The article's obj_type is used as the drawer position of its section, so the article is
        // opened from the feed it belongs to.
        RecyclerView feed = section(main, server.data.byId("articles", id).optInt("obj_type"));
        byTitle(feed, title("articles", id)).findViewById(R.id.layout_click_item_news).performClick();
        PaperActivity paper = (PaperActivity) next(main);
        assertTrue(waitUntil(() -> shown(paper.findViewById(R.id.scrollView_act_news))));
        return paper;
    }

    private CommentActivity openComments(Activity material) throws InterruptedException {
        shadowOf(material).clickMenuItem(R.id.action_comment);
        CommentActivity comments = (CommentActivity) next(material);
        RecyclerView list = comments.findViewById(R.id.rv_fr_news);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return comments;
    }

    /** Types the message and sends it, waiting for the answer. */
    private static void send(Activity comments, String message) throws InterruptedException {
        EditText field = comments.findViewById(R.id.ed_message);
        field.setText(message);
        comments.findViewById(R.id.btn_send).performClick();
        // The field's enabled state is taken as the sign that the server has answered the send.
        assertTrue(waitUntil(field::isEnabled));
        settle(); // the list scrolls to the new comment a moment later
    }

    /** The list's row at the adapter position, scrolled to. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitUntil(() -> {
            // The scroll is repeated inside the poll so the row gets laid out. The wait's own
            // result is ignored, and the assertion below reports which position was missing.
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static View byTitle(RecyclerView list, String title) throws InterruptedException {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            TextView t = row(list, p).findViewById(R.id.title_item_news);
            // row() is called again on a match, so the view returned is the one currently bound
            // after that scroll.
            if (t != null && t.getText().toString().trim().equals(title)) return row(list, p);
        }
        return null;
    }

    /** The comment texts, in the list's order (after the title row). */
    private static List<String> texts(RecyclerView list) throws InterruptedException {
        List<String> out = new ArrayList<>();
        for (int p = 1; p < list.getAdapter().getItemCount(); p++) out.add(text(row(list, p), R.id.descr_item_com));
        return out;
    }

    private static int indent(View commentRow) {
        // The indentation is the left margin of lay_data. The cast expects that view to sit in a
        // LinearLayout.
        return ((LinearLayout.LayoutParams) commentRow.findViewById(R.id.lay_data).getLayoutParams()).leftMargin;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
