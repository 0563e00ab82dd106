/*
 * Shows one section of content in a single fragment container under a toolbar titled with the
 * given name. Callers launch it through the static starters, which pack the section, title, search
 * text and a journal number into the intent, and onCreate unpacks them. onCreate then picks a
 * gallery, video or news fragment by section. A query submitted in the toolbar search field is
 * handed to SearchActivity and does not filter this screen.
 */
package app.cre.ru.cre.screens.papers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.media.GalleryFragment;
import app.cre.ru.cre.screens.media.VideoFragment;
import app.cre.ru.cre.screens.search.SearchActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

//Рубрики
public class RubricActivity extends BaseAdsActivity {

    /**
     * Tag under which the news fragment is added, so that onCreate can find the instance the
     * fragment manager restored after recreation instead of adding a second one.
     */
    private static final String TAG_NEWS_FRAGMENT = NewsFragment.class.getSimpleName();

    private NewsFragment newsFragment;

    /**
     * Journal number from the launching intent; stays -1 when the intent carries no integer under
     * that key.
     */
    private int numberJournal=-1;


    /**
     * Starter with an explicit journal number, as used by the search screen, which passes "-1".
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void startActivity(Context context, Transfers section, String title, String search, String number) {
        Intent starter = new Intent(context, RubricActivity.class);
        starter.putExtra(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        starter.putExtra("titleForItem", title);
        starter.putExtra("searchString", search);
        starter.putExtra("journal_number_key", number);
        context.startActivity(starter);
    }

    public static void startActivity(Context context, Transfers section, String title, String search) {
        Intent starter = new Intent(context, RubricActivity.class);
        starter.putExtra(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        starter.putExtra("titleForItem", title);
        starter.putExtra("searchString", search);
        // Stores the integer -1, the same value onCreate's getIntExtra falls back to.
        starter.putExtra("journal_number_key", -1);
        context.startActivity(starter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent packetIncome = getIntent();
        numberJournal = packetIncome.getIntExtra("journal_number_key", -1);
        // The section travels as its string value and is mapped back to the enum here; Photo and
        // Video are checked below, and any other value falls through to the news branch.
        Transfers sectionType = Transfers.getEnum(packetIncome.getStringExtra(Transfers.TRANF_TYPE_ELEMENT));
        String titleForItem = packetIncome.getStringExtra("titleForItem");
        String searchString = packetIncome.getStringExtra("searchString");

        //Ставлю шрифт сф дисплей в тулбар
        SpannableString s = new SpannableString(titleForItem);
        // The span runs from 0 to the title's length, so the whole toolbar title uses the bundled
        // font.
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);


        // Photo and Video sections get a gallery or video fragment built from the title and search
        // text; these are placed without a tag, and newsFragment stays null for them.
        if (sectionType == Transfers.Photo) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, GalleryFragment.newInstance(titleForItem, searchString)).commit();
        } else if (sectionType == Transfers.Video) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, VideoFragment.newInstance(titleForItem, searchString)).commit();
        } else if (savedInstanceState != null) {
            // After recreation the fragment manager already holds the news fragment, so it is only
            // looked up by tag; adding a new one here would stack a duplicate over it.
            newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag(TAG_NEWS_FRAGMENT);
        } else {
            // First creation: the fragment gets the section, title and search text and is tagged
            // so the lookup above can find it later.
            newsFragment = NewsFragment.newInstance(sectionType, titleForItem, searchString);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, newsFragment, TAG_NEWS_FRAGMENT).commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        // Lets the expanded search field take the full toolbar width instead of its default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //Увеличиваю шрифт параметра поиска
        LinearLayout container1 = (LinearLayout) searchView.getChildAt(0);
        // Walks the support SearchView's internal view tree by fixed child indices (0, then 2,
        // then 1, then 0) to reach its text field; each cast assumes exactly that layout and
        // throws if it differs.
        LinearLayout container2 = (LinearLayout) container1.getChildAt(2);
        LinearLayout container3 = (LinearLayout) container2.getChildAt(1);
        AutoCompleteTextView txArea = (AutoCompleteTextView) container3.getChildAt(0);
        txArea.setTextSize(16);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Здесь происходит все, что нужно для поиска
                if (!searchView.isIconified()) {
                    // Closing the field, dropping focus and collapsing the item before launching
                    // leave the toolbar collapsed when the user comes back.
                    searchView.setIconified(true);
                }
                searchView.clearFocus();
                MenuItemCompat.collapseActionView(myActionMenuItem);
                // The query opens a separate SearchActivity with the text under "searchString".
                Intent searchIntent = new Intent(RubricActivity.this, SearchActivity.class);
                searchIntent.putExtra("searchString", query);
                startActivity(searchIntent);
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (android.R.id.home == id) {
            onBackPressed();
        }

        if (R.id.action_search == id) {

            // Search clicks are consumed here, because the action view expands itself and
            // submission is handled by the query listener.
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
