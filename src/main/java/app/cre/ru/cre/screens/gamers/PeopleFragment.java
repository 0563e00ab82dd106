/*
 * Lists the people that match a search string and an optional filter key, loading them with
 * GetListGamersPeople into a fast-scroll list. The filter key lives in eventOnePeople. It is
 * replaced by sticky EventOnePeople events, by QueryEvent with number 0, and by SystemEvent codes
 * 1 and 2, and most of these then reload. Loads run only while GamersFragment.numberTab is 0.
 * EventBus subscriptions are active only between onStart and onStop. Tapping a person opens
 * OnePeopleActivity with type "people".
 */
package app.cre.ru.cre.screens.gamers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterGamersPeople;
import app.cre.ru.cre.internet.gamers.GetListGamersPeople;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.eventbus.EventOnePeople;
import app.cre.ru.cre.utilities.eventbus.QueryEvent;
import app.cre.ru.cre.utilities.eventbus.SystemEvent;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeopleFragment extends BaseListFragment implements AdapterGamersPeople.OnItemClickListener {

    public static final String ARG_TITLE_SCREEN = "titleForItem";
    public static final String ARG_SEARCH_STRING = "searchString";

    private FastScrollRecyclerView recyclerView;
    private AdapterGamersPeople adapter;
    private Transfers sectionType;
    private View v;
    private String sTitleScreen, sSearchString;
    private int positionSelectAlphabet = 0;
    private boolean scrollAlphabet = true;
    private SearchView searchView;
    private EventOnePeople eventOnePeople;

    private String key = "";

    public static PeopleFragment newInstance(Transfers section, String titleForItem, String searchString) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        args.putString(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        args.putString(ARG_TITLE_SCREEN, titleForItem);
        args.putString(ARG_SEARCH_STRING, searchString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            sectionType = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_ELEMENT));
            sTitleScreen = getArguments().getString(ARG_TITLE_SCREEN);
            sSearchString = getArguments().getString(ARG_SEARCH_STRING);
        }

        // A fresh event is made here so eventOnePeople is never null when createTask or onResume
        // read its key.
        eventOnePeople = new EventOnePeople();
    }

    @Override
    public void initAds() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gamers_list, container, false);
        recyclerView = (FastScrollRecyclerView) v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);
        startDownload(true);
        return v;
    }

    @Override
    public void startDownload(boolean isNew) {
        // Loads run only while GamersFragment.numberTab is 0. In any other tab every call is
        // ignored, including the reloads triggered by events below.
        if (GamersFragment.numberTab == 0) {
            super.startDownload(isNew);
        }
    }

    @Override
    public void createTask(int nextPage) {
        // A running load is cancelled so a result for an old key cannot arrive after the new
        // request. nextPage is not used, because the whole list comes from one request.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) task.cancel(true);

        task = new GetListGamersPeople(this, sSearchString, eventOnePeople.getKey());

        task.execute();
    }

    @Override
    public void createNewAdapter() {
        // Each load builds a new adapter around listData instead of appending to the old one.
        adapter = new AdapterGamersPeople(act, listData);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        flagOfEmptyMas = true;
    }

    @Override
    public void refreshAdapter(ArrayList list) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads once when a non-empty key arrived with filterOn set, and the flag is
        // then cleared so later resumes do not reload again. For example, tapping a person field
        // in OnePeopleFragment posts such a sticky event and finishes. onStart then registers,
        // which delivers the event, and onResume reloads.
        if (!eventOnePeople.getKey().equals("") && eventOnePeople.isFilterOn()) {
            startDownload(true);
            eventOnePeople.setFilterOn(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        ItemGamersPeople people = (ItemGamersPeople) listData.get(position);
        long id = people.id;
        // The type "people" sends OnePeopleFragment down its person branch.
        OnePeopleActivity.startActivity(act, Transfers.Default, id, "people");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task's listener is detached so a late result does not call back into a fragment with
        // no view.
        if (task != null) ((GetListGamersPeople) task).setListenerToNull();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOnePeople event) {
        // The whole filter is replaced. Because the subscription is sticky, an event posted while
        // this fragment was stopped is still delivered when onStart registers.
        eventOnePeople = event;
        Log.e("eventBus", "onMessageEvent: ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(SystemEvent event) {
        switch (event.getSystemEvent()) {
            case 1: {
                Log.e("PeopleFragment", "onSystemEvent: ");
                // Case 1 drops a sticky person filter and reloads. Without one, it reloads only
                // when the search text has at least 2 characters. searchView is set only in
                // onPrepareOptionsMenu; before that there is no search text.
                if (EventBus.getDefault().getStickyEvent(EventOnePeople.class) != null) {
                    EventBus.getDefault().removeStickyEvent(EventOnePeople.class);
                    eventOnePeople = new EventOnePeople();
                    startDownload(true);
                } else if (searchView != null && searchView.getQuery().length() > 1) {
                    eventOnePeople = new EventOnePeople();
                    startDownload(true);
                }
                break;
            }
            // Case 2 clears the filter and reloads with no further checks.
            case 2: {
                eventOnePeople = new EventOnePeople();
                startDownload(true);
                break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // searchView is taken again each time the menu is prepared, and the add-people item is
        // made visible.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        MenuItem itemAdd = menu.findItem(R.id.action_add_people);
        itemAdd.setVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QueryEvent queryEvent) {
        // Only query events numbered 0 apply to this list. Because the subscription is sticky, the
        // last such query is delivered again on every onStart, and each delivery triggers a
        // reload.
        if (queryEvent.getNumber() == 0) {
            eventOnePeople = new EventOnePeople();
            eventOnePeople.setKey(queryEvent.getQuery());
            startDownload(true);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop must stay paired. While stopped, the
        // fragment misses non-sticky events such as SystemEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
