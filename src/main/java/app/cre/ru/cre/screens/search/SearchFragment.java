/*
 * Shows the results of one text search split into three blocks: articles in a vertical list, and
 * photos and videos in horizontal strips. The query comes from the fragment arguments or from the
 * toolbar search field and is kept in mParamSearchString. Each load sends a GetSerch request for
 * it and records an analytics event. When data arrives, createNewAdapter expects three lists in
 * the order articles, photos, videos and shows a block only for a non-empty list. Tapping a block
 * header opens the full list in RubricActivity; tapping an item opens that single material.
 */
package app.cre.ru.cre.screens.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterSearch;
import app.cre.ru.cre.internet.GetSerch;
import app.cre.ru.cre.items.ItemSearch;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;

import java.util.ArrayList;

public class SearchFragment extends BaseListFragment implements AdapterSearch.OnItemClickListener {

    // Константы для обращения к типу поиска
    private final int _ARTICLES = 1;
    /**
     * The same numbers 1, 2 and 3 are given to the adapters as their type, and onItemClick
     * subtracts one to index listData, so articles are list 0, photos 1 and videos 2.
     */
    private final int _PHOTOS = 2;
    private final int _VIDEOS = 3;

    private View view;
    private String mParamTitleForItem;
    /**
     * Current query; replaced by reloadQuery and read by createTask on each load and by openList
     * when a full list is opened.
     */
    public String mParamSearchString;
    private RecyclerView rvPapers, rvPhoto, rvVideo;
    private NestedScrollView scrollView;
    private View viewDivider;
    LinearLayout layPapers, layPhoto, layVideo;

    public static SearchFragment newInstance(String title, String search) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", title);
        args.putString("searchString", search);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAdsActivity or this cast throws; act is then used for layout
        // managers, adapters and launching screens.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // говорим menu manager что наше приложение может обрабатывать нажатие на пункты меню.
        // Without arguments the title and query stay null.
        if (getArguments() != null) {
            mParamTitleForItem = getArguments().getString("titleForItem");
            mParamSearchString = getArguments().getString("searchString");
        }
    }

    //Заполняю данными меню, которое уже создано
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs on every menu preparation, including after reloadQuery invalidates the menu, so the
        // listener and the shown text are set again each time.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Здесь происходит все, что нужно для поиска
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchView.clearFocus();
                MenuItemCompat.collapseActionView(myActionMenuItem);
                // A new search reloads this fragment in place instead of opening another screen.
                reloadQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        // Expanding the item keeps the search field open on this screen.
        MenuItemCompat.expandActionView(myActionMenuItem);

        searchView.setFocusable(false);
        searchView.setIconified(false);
        // Shows the current query without submitting it (false), so onQueryTextSubmit does not
        // fire; focus is cleared afterwards so the field is not active.
        searchView.setQuery(mParamSearchString, false);
        searchView.clearFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_search);
        rvPapers = (RecyclerView) view.findViewById(R.id.rv_papers);
        rvPhoto = (RecyclerView) view.findViewById(R.id.rv_photo);
        rvVideo = (RecyclerView) view.findViewById(R.id.rv_video);
        // Articles scroll vertically, photos and videos horizontally; nested scrolling is off on
        // all three so that the enclosing NestedScrollView scrolls the whole page as one.
        rvPapers.setLayoutManager(new LinearLayoutManager(act));
        rvPhoto.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        rvVideo.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        rvPapers.setNestedScrollingEnabled(false);
        rvPhoto.setNestedScrollingEnabled(false);
        rvVideo.setNestedScrollingEnabled(false);

        viewDivider = view.findViewById(R.id.view_horizontal_divider);
        layPapers = (LinearLayout) view.findViewById(R.id.lay_block_papers);
        layPhoto = (LinearLayout) view.findViewById(R.id.lay_block_photo);
        layVideo = (LinearLayout) view.findViewById(R.id.lay_block_video);

        layPapers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(_ARTICLES);
            }
        });

        layPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(_PHOTOS);
            }
        });

        layVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList(_VIDEOS);
            }
        });


        // Every block and the divider start hidden; createNewAdapter shows only the ones that have
        // results.
        layPapers.setVisibility(View.GONE);
        layPhoto.setVisibility(View.GONE);
        layVideo.setVisibility(View.GONE);
        viewDivider.setVisibility(View.GONE);
        rvPapers.setVisibility(View.GONE);
        rvPhoto.setVisibility(View.GONE);
        rvVideo.setVisibility(View.GONE);
        initStandartView(view, R.id.tx_error_search, R.id.pr_search, R.id.scroll_search);
        // Starts the load for the current query right away, while no result block is visible.
        startDownload(true);
        return view;
    }

    //Открываю список выбранной категории
    private void openList(int type) {
        // Articles open under the Search section, which RubricActivity shows with its news
        // fragment; photos and videos open under their own sections, which it maps to the gallery
        // and video fragments. "-1" is passed as the journal number.
        switch (type) {
            case _ARTICLES:
                RubricActivity.startActivity(act, Transfers.Search, getString(R.string.articles), mParamSearchString, "-1");
                break;
            case _PHOTOS:
                RubricActivity.startActivity(act, Transfers.Photo, getString(R.string.photos), mParamSearchString, "-1");
                break;
            case _VIDEOS:
                RubricActivity.startActivity(act, Transfers.Video, getString(R.string.videos), mParamSearchString, "-1");
                break;
        }
    }

    @Override
    public void createTask(int page) {
        // Builds the request for the given page from the current query; the analytics event is
        // sent with every request, reloads included.
        task = new GetSerch(this, page, mParamSearchString);
        task.execute();
        MyAnalitics.newInstance().sendEventSearch(mParamSearchString);
    }

    //Пересоздаю запрос, если нашел новый текст
    public void reloadQuery(String searchString) {
        // The query is stored before loading so that createTask picks up the new text.
        mParamSearchString = searchString;
        startDownload(true);
        // Before onAttach, act is still unset, and only the load restarts.
        if (act != null) {
            act.invalidateOptionsMenu(); //Обновляю меню, чтобы написать заново текст
        }
    }

    /**
     * Массив данных приходит с данными по типам
     */
    @Override
    public void createNewAdapter() {
        ArrayList<ArrayList<ItemSearch>> listData = this.listData;
        // A null or empty result leaves the blocks as they were. Otherwise indexes 0, 1 and 2 are
        // read, so the result must hold at least three lists, in the order articles, photos,
        // videos.
        if (listData != null && listData.size() > 0) {
            //Попереключаю видимость
            layPapers.setVisibility(View.GONE);
            // Every block is hidden first, so a block from the previous query does not stay
            // visible when the new result has nothing of that kind, or nothing at all.
            rvPapers.setVisibility(View.GONE);
            layPhoto.setVisibility(View.GONE);
            rvPhoto.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
            layVideo.setVisibility(View.GONE);
            rvVideo.setVisibility(View.GONE);

            //Проверяю на наличие данных
            if (listData.get(0).size() == 0 && listData.get(1).size() == 0 && listData.get(2).size() == 0) {
                // All three lists are empty: the no-result message is shown and every block stays
                // hidden.
                showError(getString(R.string.search_no_result));
            } else {
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).size() > 0) {    //Не все линии есть
                        // The kind of a list's first item picks the block, while each block is
                        // always filled from its fixed index. Example: for [[], [p1, p2], [v1]]
                        // the loop skips index 0, shows the photo strip over list 1, then shows
                        // the divider and video strip over list 2; the article block stays hidden.
                        switch (listData.get(i).get(0).getType()) {
                            case News:
                            case Analytics:
                            case Interview:
                            case Radio:
                            case Journal: //Все статьи
                                // The article block accepts five kinds of material, all taken from
                                // list 0; type 1 ties taps back to that list in onItemClick.
                                AdapterSearch adapter1 = new AdapterSearch(act, listData.get(0), 1);
                                adapter1.setOnItemClickListener(this);
                                rvPapers.setAdapter(adapter1);
                                layPapers.setVisibility(View.VISIBLE);
                                rvPapers.setVisibility(View.VISIBLE);
                                break;
                            case Photo:
                                AdapterSearch adapter2 = new AdapterSearch(act, listData.get(1), 2);
                                adapter2.setOnItemClickListener(this);
                                rvPhoto.setAdapter(adapter2);
                                layPhoto.setVisibility(View.VISIBLE);
                                rvPhoto.setVisibility(View.VISIBLE);
                                break;
                            case Video:
                                AdapterSearch adapter3 = new AdapterSearch(act, listData.get(2), 3);
                                adapter3.setOnItemClickListener(this);
                                rvVideo.setAdapter(adapter3);
                                // The divider is shown only together with the video block.
                                viewDivider.setVisibility(View.VISIBLE);
                                layVideo.setVisibility(View.VISIBLE);
                                rvVideo.setVisibility(View.VISIBLE);
                                break;
                        }

                    }
                }
            }
        }
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(int position, int type) {
        ArrayList<ArrayList<ItemSearch>> listData = this.listData;
        // type is the adapter's 1, 2 or 3, so type - 1 picks the list. For a tap on the second
        // photo, type 2 and position 1 read listData.get(1).get(1).
        long id = listData.get(type - 1).get(position).getId();
        String title = listData.get(type - 1).get(position).getTitle();
        String url = listData.get(type - 1).get(position).getUrl();
        Transfers s_type = listData.get(type - 1).get(position).getType();

        // The item opens with Search as the source section and its own kind as the material type,
        // along with its id, title and url; the second argument is passed as null.
        MainActivity.openScreenOneMaterial(act, null, Transfers.Search, s_type, id, title, url);
    }
}
