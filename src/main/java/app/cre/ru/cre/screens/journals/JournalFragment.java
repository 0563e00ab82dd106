/*
 * Shows journal issues as a horizontal list paired with a spinner of issue labels, and loads the
 * data through a GetJournals task started from onCreateView. createNewAdapter binds the list and
 * the spinner to the same listData, so a list position and a spinner index name the same issue.
 * Scrolling the list moves the spinner, and picking in the spinner scrolls the list. scrollState
 * keeps the two from driving each other while a scroll is under way. Tapping an issue opens its
 * rubrics, and the sign-up button opens the subscription screen.
 */
package app.cre.ru.cre.screens.journals;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterJournals;
import app.cre.ru.cre.internet.journal.GetJournals;
import app.cre.ru.cre.items.ItemJournals;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

public class JournalFragment extends BaseListFragment implements AdapterJournals.OnItemClickListener {

    public static final String JOURNAL_NUMBER_KEY = "journal_number_key";

    private String sTitleScreen;

    private RecyclerView recyclerView;
    private AdapterJournals adapter;
    private Spinner spJurnal;

    /**
     * The title is stored under "titleForItem", read back in onCreate and shown as the screen
     * title in onResume.
     */
    public static JournalFragment newInstance(String titleForItem) {
        final JournalFragment fragment = new JournalFragment();
        final Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAdsActivity; any other activity makes this cast throw
        // ClassCastException.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sTitleScreen = getArguments().getString("titleForItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_journals, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fr_news);
        // The list is horizontal and not reversed, so position 0 sits at the left edge.
        recyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));

        spJurnal = (Spinner) v.findViewById(R.id.sp_journal);

        v.findViewById(R.id.btn_sign_up_fr_journals).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubscribe();
            }
        });

        // lay_content is passed as the content view because it holds both the list and the
        // spinner.
        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.lay_content);
        startDownload(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Keeps the latest state so the spinner listener can tell a running scroll from an
                // idle list.
                scrollState = newState;

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // синхронизируем спиннер с видимым номером журнала
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only a fully shown item counts, so a half-visible issue at the edge does not
                // move the spinner; with no fully visible item this returns
                // RecyclerView.NO_POSITION.
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                // This selection fires onItemSelected, which skips its own scroll while
                // scrollState is not idle, so the list is not pulled back mid-scroll.
                spJurnal.setSelection(pos);
            }
        });
        return v;
    }

    @Override
    public void createTask(int page) {
        flagOfEmptyMas = true;
        task = new GetJournals(this);
        task.execute();
    }

    @Override
    public void createNewAdapter() {
        adapter = new AdapterJournals(act, listData);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Builds one label per item in listData order, so spinner index i matches adapter position
        // i; an item with number 5 gets a label starting "#5 ".
        String[] spDate = new String[listData.size()];

        for (int i = 0; i < listData.size(); i++)
        {
            // The cast assumes every element of listData is an ItemJournals.
            ItemJournals itJ = (ItemJournals) listData.get(i);
            spDate[i] = "#" + itJ.number + " " + itJ.mounth + " " + itJ.year;
        }

        ArrayAdapter <String> adapterIssues = new ArrayAdapter<String>(act,R.layout.item_spinner_journal, spDate );
        adapterIssues.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spJurnal.setAdapter(adapterIssues);
        spJurnal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // scrollToPositionWithOffset(i, 0) puts issue i flush with the list's start, but
                // only when the list is idle.
                if(scrollState == RecyclerView.SCROLL_STATE_IDLE)
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(i,0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {

    }

    @Override
    public void onResume() {
        super.onResume();

        MyAnalitics.newInstance().sendScreenJournal();
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
    }

    public void onClickSubscribe() {
        // Passes Transfers.Journal, the same value onItemClick gives RubricActivity.
        SubscribeActivity.startActivity(act, Transfers.Journal);
    }

    @Override
    public void onItemClick(int position) {

        ItemJournals itJ = (ItemJournals) listData.get(position);
        long idJournal =  itJ.id;
        // Uses the same label format as the spinner entries.
        String title = "#" + itJ.number + " " + itJ.mounth + " " + itJ.year;
        // An issue with id 42 gives the query "j_number_id=42".
        String query = "j_number_id=" + idJournal;
        RubricActivity.startActivity(act, Transfers.Journal, title, query, itJ.number);
    }

    /**
     * 0 equals RecyclerView.SCROLL_STATE_IDLE, so spinner picks scroll the list before any scroll
     * event arrives.
     */
    private int scrollState = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast is needed because task is declared in the base class; createTask always stores
        // a GetJournals here.
        if (task != null) {
            ((GetJournals) task).setListenerToNull();
        }

    }
}
