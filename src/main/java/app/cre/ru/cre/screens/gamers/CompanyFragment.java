/*
 * Shows the list of gamer companies, loaded in one request filtered by a search string and by the
 * activity, city and key carried in an EventOneCompany. Filter changes arrive over EventBus:
 * sticky filter events replace the current filter, while system and query events reset it and
 * start a fresh load. onResume also reloads when a filter was switched on. Downloads run only
 * while GamersFragment.numberTab is 1, and the fragment is registered with EventBus only between
 * onStart and onStop. Results flow through the base class into createNewAdapter, which builds the
 * adapter and marks the list complete.
 */
package app.cre.ru.cre.screens.gamers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterGamersCompany;
import app.cre.ru.cre.internet.gamers.GetListGamersCompany;
import app.cre.ru.cre.items.ItemGamersCompany;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.eventbus.EventOneCompany;
import app.cre.ru.cre.utilities.eventbus.QueryEvent;
import app.cre.ru.cre.utilities.eventbus.SystemEvent;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompanyFragment extends BaseListFragment implements AdapterGamersCompany.OnItemClickListener {

    private Transfers sectionType;
    private String sTitleScreen;
    private String sSearchString = "";
    private FastScrollRecyclerView recyclerView;
    private AdapterGamersCompany adapter;
    private EventOneCompany eventOneCompany;
    private SearchView searchView;
    public static final String ARG_TITLE_SCREEN = "titleForItem";
    public static final String ARG_SEARCH_STRING = "searchString";

    public CompanyFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments hold the section type as its string value plus the screen title, and onCreate
     * reads both back.
     */
    public static CompanyFragment newInstance(Transfers secType, String titleForItem) {
        CompanyFragment fragment = new CompanyFragment();
        Bundle args = new Bundle();
        args.putString(Transfers.TRANF_TYPE_ELEMENT, secType.getStringValue());
        args.putString(ARG_TITLE_SCREEN, titleForItem);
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
        }
        // Starts with an empty filter. A sticky EventOneCompany delivered on registration in
        // onStart replaces it.
        eventOneCompany = new EventOneCompany();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_company_list, container, false);
        recyclerView = v.findViewById(R.id.rv_companies);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        initStandartView(v, R.id.tv_error_companies, R.id.progress_companies, R.id.rv_companies);
        // A fresh load starts each time the view is created.
        startDownload(true);
        return v;
    }

    @Override
    public void startDownload(boolean isNew) {
        // Skips loading unless GamersFragment.numberTab is 1, so events received while another tab
        // is current start no request.
        if (GamersFragment.numberTab == 1) {
            super.startDownload(isNew);
        }
    }

    @Override
    public void initAds() {}

    @Override
    public void createTask(int nextPage) {
        // No page number is passed. The request uses the search string and the current filter's
        // activity id, city id and key.
        task = new GetListGamersCompany(this, sSearchString, eventOneCompany.getActivity_id(), eventOneCompany.getCity_id(), eventOneCompany.getKey());
        task.execute();
    }

    @Override
    public void createNewAdapter(){
        adapter = new AdapterGamersCompany(act, listData);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Marks the list complete after the first build, so getFlagOfEmptyArray reports true.
        flagOfEmptyMas = true;
    }

    @Override
    public void refreshAdapter(ArrayList items){
        // Later pages are not merged into the list.
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the filter is flagged on and has a key or a name. For example, an
        // empty key with a set name and the flag on reloads, then clears the flag so the next
        // resume does not reload.
        if ((!(eventOneCompany.getKey().equals("")) || !(eventOneCompany.getName().equals(""))) && eventOneCompany.isFilterOn()){
            startDownload(true);
            eventOneCompany.setFilterOn(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail screen for the clicked company with its id and type "company". The
        // result returns to the activity under request code 3.
        long id = ((ItemGamersCompany)listData.get(position)).id;
        Intent intent = new Intent(act, OnePeopleActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", "company");
        act.startActivityForResult(intent, 3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task was built with this fragment as its listener; this detaches the fragment from a
        // task that may still be running.
        if ( task != null) ((GetListGamersCompany)task).setListenerToNull();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventOneCompany event) {
        // Because the subscription is sticky, the last posted filter also arrives right after
        // registration. This only replaces the filter; loading waits for the next resume or event.
        eventOneCompany = event;
        Log.e("eventBus", "onMessageEvent: ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(SystemEvent event) {
        // Event 2 resets the filter and reloads. Event 1 does the same only if a sticky filter
        // existed, which it also removes, or if the search field holds more than one character.
        switch (event.getSystemEvent()) {
            case 2:
                eventOneCompany = new EventOneCompany();
                startDownload(true);
                break;
            case 1:
                Log.e("CompanyFragment", "onSystemEvent: ");
                if (EventBus.getDefault().getStickyEvent(EventOneCompany.class) != null) {
                    EventBus.getDefault().removeStickyEvent(EventOneCompany.class);
                    eventOneCompany = new EventOneCompany();
                    startDownload(true);
                } else if (searchView != null && searchView.getQuery().length()>1) {
                    eventOneCompany = new EventOneCompany();
                    startDownload(true);
                }
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QueryEvent queryEvent) {
        // Only queries numbered 1 apply here, and the query text becomes the key of a fresh
        // filter.
        if (queryEvent.getNumber() == 1) {
            eventOneCompany = new EventOneCompany();
            eventOneCompany.setKey(queryEvent.getQuery());
            startDownload(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Caches the search view that onSystemEvent checks, and hides the add-people action on
        // this screen.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        menu.findItem(R.id.action_add_people).setVisible(false);
        Log.e("menu", "onPrepareOptionsMenu: CompanyFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

}
