/*
 * Shows the list of objects loaded by a GetObjects task, grouped under single-letter header rows,
 * and lets the user narrow it with a search key or a filter. The current search or filter state is
 * held in eventOneObject. It is replaced by sticky EventOneObject and QueryEvent messages, by
 * SystemEvent messages, or by the clear-filter button, and most of these replacements end in
 * startDownload(true). finishDownloadPage updates the filter banner or the filter icon, inserts
 * the header rows and passes the list to the base class. The fragment registers with EventBus in
 * onStart, and in onStop it drops any pending sticky EventOneObject and unregisters.
 */
package app.cre.ru.cre.screens.objects;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.ObjectsAdapter;
import app.cre.ru.cre.internet.objects.GetObjects;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.eventbus.EventOneObject;
import app.cre.ru.cre.utilities.eventbus.QueryEvent;
import app.cre.ru.cre.utilities.eventbus.SystemEvent;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Страница со списком объектов. Так же пользуется поиск и фильтры
 */
public class ObjectsFragment extends BaseListFragment implements ObjectsAdapter.OnItemClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_TITLE_SCREEN = "titleForItem";
    public static final String ARG_SEARCH_STRING = "searchString";
    private ObjectsAdapter adapter;
    private View v;
    private String sTitleScreen;
    private String sSearchString;
    /**
     * Parsed by Transfers.getEnum from the Transfers.TRANF_TYPE_ELEMENT argument, which
     * newInstance itself does not put.
     */
    private Transfers sectionType;
    private FastScrollRecyclerView recyclerView;
    // Поиск
    private EventOneObject eventOneObject;
    /**
     * Set only in onPrepareOptionsMenu, so it stays null until the menu has been prepared;
     * onSystemEvent checks for that.
     */
    private SearchView searchView;
    private LinearLayout layFilterResult;
    private TextView countFilter;
    /**
     * Last menu passed to onPrepareOptionsMenu; finishDownloadPage checks it for null because a
     * load can finish before the menu exists.
     */
    private Menu menu;

    // Переменные для быстрого поиска лентой через алфависит
    private int positionSelectAlphabet = 0; // Позиция среди букв алфавита
    private boolean scrollAlphabet = true;
    private String key = "";

    /**
     * The title becomes the activity title in onResume; the search string is stored in
     * sSearchString.
     */
    public static ObjectsFragment newInstance(String titleScreen, String searchString) {
        ObjectsFragment fragment = new ObjectsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE_SCREEN, titleScreen);
        args.putString(ARG_SEARCH_STRING, searchString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a BaseAdsActivity, otherwise this cast throws
        // ClassCastException.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            sectionType = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_ELEMENT));
            sTitleScreen = getArguments().getString(ARG_TITLE_SCREEN);
            sSearchString = getArguments().getString(ARG_SEARCH_STRING);
        }
        // Starts with an empty EventOneObject, so the name and key checks below have an object to
        // read before any event arrives.
        eventOneObject = new EventOneObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // ПОДГОТОВКА
        final View v = inflater.inflate(R.layout.fragment_objects, container, false);

        recyclerView = v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        //Фильтр
        layFilterResult = v.findViewById(R.id.result_filter_lay);
        countFilter = v.findViewById(R.id.count_filter_object);
        // Clearing swaps in a fresh EventOneObject and reloads. Invalidating the menu reruns
        // onPrepareOptionsMenu, which then shows the off filter icon.
        v.findViewById(R.id.btn_clear_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventOneObject = new EventOneObject();
                startDownload(true);
                act.invalidateOptionsMenu();
            }
        });

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);
        // The first load runs only after initStandartView has bound the error, progress and list
        // views.
        startDownload(true);
        //Аналитика
        MyAnalitics.newInstance().sendScreenObjects();
        return v;
    }

    @Override
    public void startDownload(boolean bEraseList) {
        // The filter result banner is hidden on every reload; finishDownloadPage shows it again
        // only for a "Filter" result.
        layFilterResult.setVisibility(View.GONE);
        super.startDownload(bEraseList);
    }

    @Override
    public void createTask(int cursorLoad) {
        // A load that is still running is asked to cancel before a new one starts. cursorLoad is
        // not passed on; each load sends the whole current eventOneObject and its key.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);

        task = new GetObjects(this, eventOneObject, eventOneObject.getKey());
        task.execute();
    }

    @Override
    public void createNewAdapter() {
        adapter = new ObjectsAdapter(act, listData);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        flagOfEmptyMas = true;
    }

    @Override
    public void refreshAdapter(ArrayList objMas) {
    }

    @Override
    public void finishDownloadPage(final String error, int downloadPage, ArrayList mas) {
        // A "Filter" result shows the match count. The count is taken before header rows are
        // added, so it counts only objects. Any other result resets the filter icon.
        if (eventOneObject.getName().equals("Filter")) {
            act.invalidateOptionsMenu();
            countFilter.setText("Найдено " + mas.size());
            layFilterResult.setVisibility(View.VISIBLE);
        } else {
            if (menu != null)
                menu.findItem(R.id.action_filter).setIcon(R.drawable.filter_obj_off);
            layFilterResult.setVisibility(View.GONE);
        }

        // Header rows are built in place. For the titles Apple, avocado, 7up, Bear the first
        // letters become A, A, # and B, and the list becomes [A, Apple, avocado, #, 7up, B, Bear].
        // A header inserted at i moves the current item to i+1. There the item's letter equals
        // header, so nothing more is inserted for it. Groups are only contiguous runs, so a letter
        // appears twice if the objects are not ordered by first letter.
        String header = "";

        for (int i = 0; i < mas.size(); i++) {

            ItemObjects objectHeader = (ItemObjects) mas.get(i);
            // Every title must be non-null and non-empty, because its first character is read.
            String strHeader = String.valueOf(objectHeader.getTitle().charAt(0));
            strHeader = strHeader.toUpperCase();
            // Digits and these symbols all fall into a single "#" group.
            String simbolAr[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "!", "№", "$", "#", "\""};
            final ArrayList<String> simbolList = new ArrayList<>(Arrays.asList(simbolAr));

            if (simbolList.contains(strHeader))
                strHeader = "#";

            if (!header.equals(strHeader)) {
                header = strHeader;
                ItemObjects object = new ItemObjects();
                object.setTitle(header);
                mas.add(i, object);
            }
        }
        // The base class receives the list with the header rows already mixed in.
        super.finishDownloadPage(error, downloadPage, mas);
    }

    @Override
    public void onResume() {
        super.onResume();
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);

        //Поиск и фильтр
        if (!eventOneObject.getName().equals("") && eventOneObject.isFilterOn()) {
            startDownload(true);
            eventOneObject.setFilterOn(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // position indexes listData, which also contains the header rows inserted in
        // finishDownloadPage.
        long obj_id = ((ItemObjects) listData.get(position)).getId();
        ObjectActivity.startActivity(act, Transfers.Default, obj_id, "objects");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the task's listener so that a late result does not reach a fragment whose views
        // are gone.
        if (task != null) {
            ((GetObjects) task).setListenerToNull();
        }
    }

    /**
     * Because the subscription is sticky, the last posted EventOneObject is delivered again on
     * register in onStart. This handler only stores it and refreshes the menu; onResume starts the
     * reload when isFilterOn is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(EventOneObject oneObjectEvent) {
        this.eventOneObject = oneObjectEvent;
        try {
            act.invalidateOptionsMenu();
        } catch (Exception e) {
        }

        Log.e("eventBus", "onMessageEvent: ");
    }

    /**
     * Only QueryEvent number 0 is handled. It replaces any filter with a fresh object holding just
     * the query as its key, then reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(QueryEvent queryEvent) {
        if (queryEvent.getNumber() == 0) {
            eventOneObject = new EventOneObject();
            eventOneObject.setKey(queryEvent.getQuery());
            startDownload(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(SystemEvent event) {
        switch (event.getSystemEvent()) {
            case 1:
                Log.e("PeopleFragment", "onSystemEvent: ");
                // A pending sticky filter is dropped and the list reloads unfiltered. Without one,
                // it reloads only if the search field holds more than one character. searchView
                // exists only after onPrepareOptionsMenu has run; before that there is no search
                // text.
                if (EventBus.getDefault().getStickyEvent(EventOneObject.class) != null) {
                    EventBus.getDefault().removeStickyEvent(EventOneObject.class);
                    eventOneObject = new EventOneObject();
                    startDownload(true);
                } else {
                    if (searchView != null && searchView.getQuery().length() > 1) {
                        eventOneObject = new EventOneObject();
                        startDownload(true);
                    }
                }
                break;
            // Resets to an empty filter and reloads unconditionally.
            case 2:
                eventOneObject = new EventOneObject();
                startDownload(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // Opens the filter screen with the current filter state.
            FilterObjectActivity.startActivity(act, eventOneObject);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
        // The menu must contain action_search, action_add_people and action_filter, otherwise
        // findItem returns null here.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        menu.findItem(R.id.action_add_people).setVisible(true);
        MenuItem menuFilter = menu.findItem(R.id.action_filter);

        // There are three states. "Filter" shows the on icon. Any other non-empty name is put back
        // into the expanded search view with the off icon. An empty name shows only the off icon.
        if (eventOneObject.getName().equals("Filter")) {
            menuFilter.setIcon(R.drawable.filter_obj_on);
        } else if (!eventOneObject.getName().equals("")) {
            MenuItemCompat.expandActionView(menu.findItem(R.id.action_search));
            searchView.setFocusable(false);
            searchView.setIconified(false);
            // Passing false only sets the text and does not submit it; clearFocus leaves the
            // restored field unfocused.
            searchView.setQuery(eventOneObject.getName(), false);
            searchView.clearFocus();

            menuFilter.setIcon(R.drawable.filter_obj_off);
        } else
            menuFilter.setIcon(R.drawable.filter_obj_off);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the sticky filter here stops it from being delivered again at the next onStart.
        EventOneObject event = EventBus.getDefault().getStickyEvent(EventOneObject.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initAds() {
        // The ad containers are looked up in the activity's layout, not in the fragment's view.
        containerTop = act.findViewById(R.id.gamers_ads_top);
        containerBottom = act.findViewById(R.id.bottom_container);
    }
}
