/*
 * Tests the toolbar search. Submitting a query from a screen opens SearchActivity, which shows
 * separate blocks for articles, photo galleries and videos. Expected titles come from the stub
 * server's records. Block contents are read by scrolling to each row, so rows off screen are
 * included. Further tests cover a new query reloading the same screen, the empty-result text,
 * block headers opening full lists, and a query containing a plus sign.
 */
package app.cre.ru.cre;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cre.ru.cre.screens.papers.PaperActivity;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.screens.search.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The toolbar search outside the directory sections, from the app's start against the stub server. */
public class SearchTest extends AppTest {

    @Test
    public void toolbarQueryShowsFoundKindsOpensItemAndFullLists() throws Exception {
        Activity main = openMain();
        SearchActivity search = (SearchActivity) submit(main, "склад");
        RecyclerView papers = search.findViewById(R.id.rv_papers);
        assertTrue(waitUntil(() -> papers.getAdapter() != null));
        // The article titles must match in this order, so the server's result order is part of
        // what is checked.
        assertEquals(titles(2, 6, 8), names(papers));
        assertEquals(Arrays.asList(title("galleries", 603)), names(search.findViewById(R.id.rv_photo)));
        assertEquals(Arrays.asList(title("videos", 702)), names(search.findViewById(R.id.rv_video)));
        assertEquals("склад", searchView(search).getQuery().toString());

        // getChildAt(1) is the second laid-out row, expected to be article 6, the middle of the
        // three results.
        papers.getChildAt(1).performClick();
        Activity paper = next(search);
        assertTrue(paper instanceof PaperActivity);
        assertEquals(6, paper.getIntent().getLongExtra("id", 0));

        // a block's header opens its whole list for the query
        search.findViewById(R.id.lay_block_photo).performClick();
        // list waits for the full-list screen's first rows before their titles are read.
        RecyclerView photos = list(next(search));
        assertEquals(Arrays.asList(title("galleries", 603)), texts(photos, R.id.title_item_news));

        search.findViewById(R.id.lay_block_papers).performClick();
        RubricActivity articles = (RubricActivity) next(search);
        assertEquals(titles(2, 6, 8), texts(list(articles), R.id.title_item_news));
    }

    @Test
    public void newQueryReloadsInPlaceAndNothingFoundShowsEmptyText() throws Exception {
        SearchActivity search = (SearchActivity) submit(openMain(), "склад");
        RecyclerView photo = search.findViewById(R.id.rv_photo);
        assertTrue(waitUntil(() -> shown(photo)));

        // Submitting again on the search screen reloads it in place; no new activity is taken
        // here.
        searchView(search).setQuery("офис", true);
        RecyclerView papers = search.findViewById(R.id.rv_papers);
        // The wait is on the item count, because the block reloads in place and a count of 2 marks
        // the new result.
        assertTrue(waitUntil(() -> papers.getAdapter().getItemCount() == 2));
        assertEquals(titles(1, 7), names(papers));
        assertFalse(shown(photo));
        // A kind with no results hides its header as well as its list, while kinds with results
        // stay visible.
        assertFalse(shown(search.findViewById(R.id.lay_block_photo)));
        assertTrue(shown(search.findViewById(R.id.rv_video)));
        assertEquals("офис", searchView(search).getQuery().toString());

        searchView(search).setQuery("коворкинг", true);
        TextView empty = search.findViewById(R.id.tx_error_search);
        assertTrue(waitUntil(() -> shown(empty)));
        assertEquals(search.getString(R.string.search_no_result), empty.getText().toString());
        // With nothing found, the empty text replaces the article and video blocks.
        assertFalse("only the empty text", shown(papers) || shown(search.findViewById(R.id.rv_video)));
    }

    @Test
    public void theFullPhotoListFindsWhatTheQuerySaysWithItsPlus() throws Exception {
        // The stub records are edited before submitting, so the search sees them. The two titles
        // differ only by the plus, so the full list holding just 602 shows the plus reached the
        // server intact.
        server.data.byId("galleries", 602).put("title", "Офисы класса B+");
        server.data.byId("galleries", 603).put("title", "Офисы класса B");
        SearchActivity search = (SearchActivity) submit(openMain(), "класса B+");
        assertTrue(waitUntil(() -> shown(search.findViewById(R.id.lay_block_photo))));
        search.findViewById(R.id.lay_block_photo).performClick();
        assertEquals(Arrays.asList("Офисы класса B+"), texts(list(next(search)), R.id.title_item_news));
    }

    // ---- helpers

    /** Types the query into the screen's toolbar search and submits it; the screen that opens. */
    private Activity submit(Activity screen, String query) throws InterruptedException {
        searchView(screen).setQuery(query, true);
        // next returns the screen started by the submit, here SearchActivity.
        return next(screen);
    }

    private static SearchView searchView(Activity screen) {
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private static RecyclerView list(Activity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.rv_fr_news);
        // Both the adapter and at least one laid-out child are required before rows are read.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    private String title(String list, long id) {
        return server.data.byId(list, id).optString("title");
    }

    private List<String> titles(long... ids) {
        List<String> out = new ArrayList<>();
        for (long id : ids) out.add(title("articles", id));
        return out;
    }

    private static List<String> names(RecyclerView block) throws InterruptedException {
        return texts(block, R.id.tx_name);
    }

    /** The texts of the rows (ads have none), each scrolled to. */
    private static List<String> texts(RecyclerView list, int id) throws InterruptedException {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            int position = p;
            // The holder exists only after the scroll is laid out, hence the wait before reading
            // it.
            waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            View t = list.findViewHolderForAdapterPosition(p).itemView.findViewById(id);
            // Rows without the requested view, such as ads, are skipped rather than added as empty
            // strings.
            if (t != null) out.add(((TextView) t).getText().toString().trim());
        }
        return out;
    }
}
