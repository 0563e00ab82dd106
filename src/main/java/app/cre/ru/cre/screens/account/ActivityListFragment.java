/*
 * Lists activities loaded by RequestActivityList and marks as checked those whose id is in the
 * list it was given. BaseListFragment drives the loading: startDownload calls createTask, then
 * createNewAdapter once the first data is in listData, and refreshAdapter for later pages.
 * ActivityActivity reads the result through getArrayList, which returns listData itself rather
 * than a copy.
 */
package app.cre.ru.cre.screens.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterActivityList;
import app.cre.ru.cre.internet.account.RequestActivityList;
import app.cre.ru.cre.items.ItemActivityList;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

public class ActivityListFragment extends BaseListFragment {

    /**
     * Bundle key under which newInstance stores the id list and onCreate reads it back.
     */
    public static final String ARG_PARAM_ID_OF_ITEM = "arrayListIDs";

    private ArrayList<ItemActivityList> arrayList1;
    private String[] dataActivity;
    private ArrayList<String> arrayListIDs;
    private RecyclerView recyclerView;

    AdapterActivityList adapter;

    public static ActivityListFragment newInstance(ArrayList<String> arrayListIDs) {
        ActivityListFragment fragment = new ActivityListFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_PARAM_ID_OF_ITEM, arrayListIDs);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAdsActivity, or this cast throws.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id list stays null, and createNewAdapter would then fail on its
        // size call.
        if (getArguments() != null)
            arrayListIDs = getArguments().getStringArrayList(ARG_PARAM_ID_OF_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news list layout; its error, progress and list view ids are handed to
        // initStandartView.
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);

        // Starts loading as soon as the view exists; the parameter's meaning is defined in
        // BaseListFragment.
        startDownload(true);
        return v;
    }

    @Override
    public void createTask(int numPage) {
        // The page number is ignored, so every request asks for the same list.
        new RequestActivityList(this).execute();
    }

    @Override
    public void createNewAdapter() {
        // Compares each given id with each item id, marking every match as checked before the
        // adapter is built; with 3 ids and 40 items that is 120 comparisons.
        for (int i = 0; i < arrayListIDs.size(); i++) {
            for (int k = 0; k < listData.size(); k++) {
                if (arrayListIDs.get(i).equals(((ItemActivityList) listData.get(k)).id)){
                    ((ItemActivityList) listData.get(k)).checked = true;
                }
            }
        }
        adapter = new AdapterActivityList(act, listData);
        // The adapter reports the need for a next page back to this fragment.
        adapter.setOnDownNextPageListener(this);
        recyclerView.setAdapter(adapter);
    // flag, что массив уже заполнен, адаптер уже заполнен
        flagOfEmptyMas = true;
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {
        // Appends each newly arrived item to the list the adapter already shows, then redraws it;
        // these new items are not checked against the id list.
        for (int i = 0; i < arrayList.size(); i++) {
            listData.add(arrayList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        SpannableString s = new SpannableString(getActivity().getString(R.string.ed_hint_activity_company));
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
    }

    public ArrayList<ItemActivityList> getArrayList() {
        return listData;
    }
}
