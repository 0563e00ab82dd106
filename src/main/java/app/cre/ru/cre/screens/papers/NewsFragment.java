/*
 * Shows a paged list of news or journal items in a RecyclerView and loads it through GetListPapers
 * tasks under the BaseListFragment base class. Arguments from newInstance fix the screen type,
 * title and search string once, in onCreate. onCreateView builds the list and starts the first
 * download. The overrides createTask, createNewAdapter and refreshAdapter give the base class a
 * task per page, a fresh adapter and appended pages. The title goes to the host activity and to
 * analytics, and item taps open a material screen or a rubric screen.
 */
package app.cre.ru.cre.screens.papers;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterNews;
import app.cre.ru.cre.internet.papers.GetListPapers;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

public class NewsFragment extends BaseListFragment implements AdapterNews.OnItemClickListener {

    private RecyclerView recyclerView;

    private AdapterNews adapter;

    private Transfers typeScreen;                     // что показываем на экране журнал или новости
    private String sTitleScreen; // заголовок из прошлого экрана
    private String sSearchString;

    private static final String BUNDLE_RECYCLER_LAYOUT = "BUNDLE_RECYCLER_LAYOUT";

    // ключи для хранения переданных аргументов
    public static final String ARG_TITLE_SCREEN = "titleForItem";
    public static final String ARG_SEARCH_STRING = "searchString";

    /**
     * The screen type is stored as its string value so onCreate can map it back with
     * Transfers.getEnum; the title and search string go in as given and may be null.
     */
    public static NewsFragment newInstance(Transfers typeScreen, String titleForItem, String searchString){
        NewsFragment newsFragment = new NewsFragment();

        Bundle args = new Bundle();
        args.putString(Transfers.TRANF_TYPE_ELEMENT, typeScreen.getStringValue());
        args.putString(ARG_TITLE_SCREEN, titleForItem);
        args.putString(ARG_SEARCH_STRING, searchString);
        newsFragment.setArguments(args);

        return newsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAdsActivity, or this cast throws; act is later used for the
        // layout manager, adapter, title and navigation.
        act = (BaseAdsActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null.
        if(getArguments()!= null){
            // получаем из аргумента тип экрана - показываем новости или журналы
            // заполняем поле
            typeScreen = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_ELEMENT));
            // получаем аргумент - заголовок
            sTitleScreen = getArguments().getString(ARG_TITLE_SCREEN);
            // получаем аргумент - строка поиска
            sSearchString = getArguments().getString(ARG_SEARCH_STRING);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        // находим ресайклер
        recyclerView = (RecyclerView)v.findViewById(R.id.rv_fr_news);
        // по умолчанию ставим линейный ресайклер
        RecyclerView.LayoutManager llm = new LinearLayoutManager(act);
        // The layout manager is set before the download starts, so onSaveInstanceState and
        // onViewStateRestored always find one to save or restore.
        recyclerView.setLayoutManager(llm);

        // инициализация базового класса
        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);
        // начинаем загрузку данных для экрана
        startDownload(true);

        return v;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // восстанавливаем сосотояние ресайклера тут
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            // This brings back the list's scroll position; it runs after onCreateView, so
            // recyclerView is already set.
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // сохраняем состояние ресайклера тут

        outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
    }

    // создает задачу загрузки страницы данных с сервера
    @Override
    public void createTask(int page) {
        // Every page uses the same screen type and search string; only the page number changes.
        task = new GetListPapers(this, page, typeScreen, sSearchString);
        task.execute();
    }


    @Override
    public void createNewAdapter() {
        // создаем адаптер и передаем ему масив данных для отображения на экране
        super.createNewAdapter();
        adapter = new AdapterNews(act, listData);
        adapter.setOnItemClickListener(this);
        adapter.setOnDownNextPageListener(this);
        // загоняем адаптер
        recyclerView.setAdapter(adapter);

        // A search string containing "j_number_id" marks a single-journal list, and the title is
        // rebuilt from the first loaded item, for example number 5, month M and year Y give "#5 M
        // Y". This needs listData to hold at least one item here.
        if(sSearchString!=null && sSearchString.contains("j_number_id")){
            // переделываем заголовок
            sTitleScreen = "#" + ((ItemNews) listData.get(0)).getJournalNumber()+ " " + ((ItemNews) listData.get(0)).getMounth() + " " + ((ItemNews) listData.get(0)).getYear();
        }

        // устанавливаем новый заголовок экрана
        setTitle();
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {
        // обновляем данные в адаптере
        for (int i = 0; i < arrayList.size(); i++) {
            // listData is the same list handed to the adapter in createNewAdapter, so appending to
            // it is enough for the adapter to see the new rows before the full redraw.
            listData.add(arrayList.get(i));
        }

        super.refreshAdapter(arrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the search screen the title shows the query itself.
        if (sSearchString != null && !sSearchString.isEmpty() && typeScreen == Transfers.Search) {
            sTitleScreen = sSearchString;
        }

        // Single-journal screens skip this because their title can only be built once data has
        // loaded, which createNewAdapter does; other screens reset the title on every resume.
        if(sSearchString == null || !sSearchString.contains("j_number_id")) {
            setTitle();
        }
    }

    private void setTitle() {
        // меняем заголовок
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
        // посылаем экран в аналитику
        MyAnalitics.newInstance().sendNewsScreens(typeScreen);
        // Only calls from createNewAdapter reach this branch, because onResume skips setTitle for
        // single-journal lists; the size check keeps an empty list from being indexed.
        if (sSearchString != null && sSearchString.contains("j_number_id")) {
            if (listData.size() > 0) {
                MyAnalitics.newInstance().sendScreenOneJournal(((ItemNews) listData.get(0)).getJournalNumber());
            }
        }
    }

    @Override
    public void onItemClick(int position) {

        // position indexes listData directly, so adapter positions must match the list order.
        ItemNews item = (ItemNews) listData.get(position);

        MainActivity.openScreenOneMaterial(act, null, typeScreen, item.getType(), item.getId(), item.getTitle(), item.getUrl());
    }


    @Override
    public void onItemRubricClick(int position) {
        Transfers type = ((ItemNews) listData.get(position)).getType();
        String title = ((ItemNews) listData.get(position)).getRubric();
        // The rubric id becomes a query string, for example 42 gives "rubric_id=42", which
        // RubricActivity receives as its search string.
        long rubric_id = ((ItemNews) listData.get(position)).getRubricId();

        // запускаем активити с этой рубрикой
        RubricActivity.startActivity(act,type,title,"rubric_id="+rubric_id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This detaches the fragment from a task that may still be running after its views are
        // gone.
        if(task != null) {
            ((GetListPapers) task).setListenerToNull();
        }
    }
}
