/*
 * Shows one person's or one company's profile as the header of a paged list of papers about them.
 * The type argument picks the branch in createTask. The first call fetches the profile, and
 * queryJustResultObj stores it and starts GetListPapers filtered by its id. Later pages go
 * straight to GetListPapers. createNewAdapter wraps the loaded profile and listData in an
 * AdapterNews and sets the toolbar title. Taps on profile fields post a sticky EventBus filter
 * event and finish the activity. Taps on papers open the material or rubric screen. After a
 * successful edit, both profile items are cleared so the next download fetches the profile again.
 */
package app.cre.ru.cre.screens.gamers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterNews;
import app.cre.ru.cre.internet.gamers.GetOneCompany;
import app.cre.ru.cre.internet.gamers.GetOnePeople;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.papers.GetListPapers;
import app.cre.ru.cre.items.ItemGamersCompany;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.screens.papers.RubricActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.eventbus.EventOneCompany;
import app.cre.ru.cre.utilities.eventbus.EventOnePeople;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class OnePeopleFragment extends BaseListFragment implements AdapterNews.OnItemClickListener, RequestListenerJustObject, AdapterNews.OnItemClickListenerPeople {

    private Transfers sectionType;
    private RecyclerView recyclerView;
    private AdapterNews adapter;

    private GetOnePeople taskGetOnePeople;
    private GetOneCompany taskGetOneCompany;

    private ItemGamersPeople itemGamersPeople = null;
    private ItemGamersCompany itemGamersCompany = null;

    private long id;
    private String type;

    /**
     * Handles taps on the profile fields in the adapter. For the two people fields, s is used as a
     * search key. For the company fields, s must be a numeric id string, because Integer.parseInt
     * throws NumberFormatException otherwise, and name is the label sent to analytics. Each branch
     * posts a sticky event with filterOn set and then finishes the hosting activity. Since the
     * event is sticky, subscribers that register later still receive it, such as PeopleFragment's
     * onMessageEvent. Any other view id does nothing.
     */
    private AdapterNews.PeopleInfoListener peopleInfoListener = (v, s, name) -> {
        switch (v.getId()) {
            case R.id.tx_activity_people:
            case R.id.tx_company_people: {
                EventOnePeople eventOnePeople = new EventOnePeople();
                eventOnePeople.setKey(s);
                MyAnalitics.newInstance().sendEventSearchPlayers(s);
                eventOnePeople.setFilterOn(true);
                EventBus.getDefault().postSticky(eventOnePeople);
                getActivity().finish();
                break;
            }
            case R.id.tx_activity_company: {
                EventOneCompany eventCompanyActivity = new EventOneCompany();
                eventCompanyActivity.setActivity_id(Integer.parseInt(s));
                eventCompanyActivity.setName(name);
                MyAnalitics.newInstance().sendEventSearchPlayers(name);
                eventCompanyActivity.setFilterOn(true);
                EventBus.getDefault().postSticky(eventCompanyActivity);
                getActivity().finish();
                break;
            }
            case R.id.tx_city_company: {
                EventOneCompany eventOneCompany = new EventOneCompany();
                eventOneCompany.setCity_id(Integer.parseInt(s));
                eventOneCompany.setName(name);
                MyAnalitics.newInstance().sendEventSearchPlayers(name);
                eventOneCompany.setFilterOn(true);
                EventBus.getDefault().postSticky(eventOneCompany);
                getActivity().finish();
                break;
            }

        }
    };

    /**
     * The section, id and type are stored in the arguments and read back in onCreate. type must be
     * one of the six strings handled in createTask, or no request is ever started.
     */
    public static OnePeopleFragment newInstance(Transfers section, long id, String type) {
        OnePeopleFragment fragment = new OnePeopleFragment();
        Bundle args = new Bundle();
        args.putString(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        args.putLong("id", id);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // act is inherited, and the cast throws ClassCastException if the host is not a
        // BaseAdsActivity.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionType = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_ELEMENT));
            id = getArguments().getLong("id");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fr_news);
        // The recycler view and the standard error/progress views must be set up before
        // startDownload, because the first load begins right here.
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);

        startDownload(true);
        return v;
    }

    @Override
    public void createTask(int nextPage) {
        // Three type strings lead to the person branch and three to the company branch. Any other
        // value starts no request, so the screen stays without data.
        switch (type) {
            case "people":
            case "people_comments":
            case "m_people": {
                // Loading takes two steps: fetch the person first, then queryJustResultObj starts
                // the papers request. Here this.id is the person id, while nextPage is the
                // page argument passed to createTask.
                if (itemGamersPeople == null) {  //нет данных человека
                    taskGetOnePeople = new GetOnePeople(this, this.id, type);
                    taskGetOnePeople.execute();
                } else {
                    // The filter string is built from the loaded id, so a person with id 42 gives
                    // "id_person=42".
                    task = new GetListPapers(this, nextPage, Transfers.GamersPeople, "id_person=" + itemGamersPeople.id);
                    task.execute();
                }
                break;
            }
            case "company":
            case "company_comments":
            case "m_company": {
                // Unlike the person lookup, the company lookup is given only the id and not the
                // type.
                if (itemGamersCompany == null) {  //нет данных компании
                    taskGetOneCompany = new GetOneCompany(this, this.id);
                    taskGetOneCompany.execute();
                } else {
                    task = new GetListPapers(this, nextPage, Transfers.GamersCompany, "id_company=" + itemGamersCompany.id);
                    task.execute();
                }
                break;
            }
        }
    }

    @Override
    public void queryJustResultObj(int result, String response, Object object, String query) {
        // Any nonzero result counts as a failure, and response carries the text shown to the user.
        if (result != 0) {
            showError(response);
        } else {
            if (object instanceof ItemGamersPeople) {
                itemGamersPeople = (ItemGamersPeople) object;
                MyAnalitics.newInstance().sendScreenOnePerson(itemGamersPeople.id, itemGamersPeople.getFio());
                // The first papers page uses the inherited numPage, because the page passed to
                // createTask is not kept.
                task = new GetListPapers(this, numPage, Transfers.GamersPeople, "id_person=" + itemGamersPeople.id);
                task.execute();
            } else if (object instanceof ItemGamersCompany) {
                itemGamersCompany = (ItemGamersCompany) object;
                MyAnalitics.newInstance().sendScreenOneCompany(itemGamersCompany.id, itemGamersCompany.title);
                task = new GetListPapers(this, numPage, Transfers.GamersCompany, "id_company=" + itemGamersCompany.id);
                task.execute();
            }
        }
    }

    @Override
    public void createNewAdapter() {
        // If neither profile is loaded yet, the method returns after the base call without
        // creating an adapter. In that case no list or title is shown.
        super.createNewAdapter(0);
        if (itemGamersPeople != null) {
            adapter = new AdapterNews(act, listData, itemGamersPeople, type);
        } else if (itemGamersCompany != null) {
            adapter = new AdapterNews(act, listData, itemGamersCompany, type);
        } else {
            return;
        }
        // The fragment itself takes item, next-page and edit clicks. peopleInfoListener takes
        // clicks on the profile fields.
        adapter.setOnItemClickListener(this);
        adapter.setPeopleInfoListener(peopleInfoListener);
        adapter.setOnDownNextPageListener(this);
        adapter.setOnClickListenerPeople(this);
        recyclerView.setAdapter(adapter);
        setTitle();
    }

    @Override
    public void refreshAdapter(ArrayList list) {
        // New page items are appended to listData before the base class updates its paging state.
        // The adapter holds the same listData, so notifyDataSetChanged is enough to show them.
        for (int i = 0; i < list.size(); i++) {
            listData.add(list.get(i));
        }
        super.refreshAdapter(list, 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until the first data arrives. On resume, the rows and the title are
        // refreshed because the profile may have changed while away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setTitle();
    }

    private void setTitle() {

        // The title is the person's fio if a person is loaded, otherwise the company title,
        // otherwise an empty string.
        String str = itemGamersPeople == null ? itemGamersCompany != null ? itemGamersCompany.title : "" : itemGamersPeople.fio;
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar toolbar = (Toolbar) act.findViewById(R.id.toolbar);
        // The toolbar and its title view are looked up in the activity, so this screen changes a
        // toolbar it does not own.
        TextView txCustomTitleToolBar = (TextView) toolbar.findViewById(R.id.title);
        txCustomTitleToolBar.setVisibility(View.VISIBLE);
        txCustomTitleToolBar.setText(spannableString);
        ((View) txCustomTitleToolBar.getParent()).setVisibility(View.VISIBLE);

        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int SCREEN_WIDTH = size.x;

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 72 dp is set aside for the toolbar's other items and converted to pixels. At 240 dpi
        // that gives 72 × 1.5 = 108 px.
        float ITEM_WIDTH = 64 + 8;
        float px = ITEM_WIDTH * (metrics.densityDpi / 160f);
        int MARGIN_DP = 36;

        // 36 dp in pixels. At 240 dpi that is 54 px.
        int rightMargin = (int) (MARGIN_DP * (metrics.densityDpi / 160f));

        // measure(0, 0) passes UNSPECIFIED for both sizes, so the measured width is the text's
        // natural width with no limit.
        txCustomTitleToolBar.measure(0, 0);

        // If the title fits in the screen width minus the reserved pixels, it gets the right
        // margin. Otherwise the margin is removed so the text can use the full width. For example,
        // on a 1080 px screen at 480 dpi the limit is 1080 − 216 = 864 px.
        if (txCustomTitleToolBar.getMeasuredWidth() < SCREEN_WIDTH - px) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) txCustomTitleToolBar.getLayoutParams();
            params.setMargins(0, 0, rightMargin, 0);
            txCustomTitleToolBar.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) txCustomTitleToolBar.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            txCustomTitleToolBar.setLayoutParams(params);
        }
        txCustomTitleToolBar.setSelected(true);
        txCustomTitleToolBar.setFocusable(true);
    }

    @Override
    public void onItemClick(int position) {
        // Every entry in listData is cast to ItemNews, and a different item type at that position
        // throws ClassCastException.
        ItemNews news = ((ItemNews) listData.get(position));
        MainActivity.openScreenOneMaterial(act, null, Transfers.Default, news.getType(), news.getId(), news.getTitle(), news.getUrl());
    }

    @Override
    public void onItemRubricClick(int position) {
        Transfers type = ((ItemNews) listData.get(position)).getType();
        String title = ((ItemNews) listData.get(position)).getRubric();
        long rubric = ((ItemNews) listData.get(position)).getRubricId();
        // The rubric filter is built as "rubric_id=" plus the rubric id, for example
        // "rubric_id=7".
        RubricActivity.startActivity(act, type, title, "rubric_id=" + rubric, "-1");
    }

    @Override
    public void onClickEdit() {
        // The fragment is passed so the edit screen's result comes back to onActivityResult here.
        EditPeopleActivity.startActivity(act, this, true, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // Clearing both items makes createTask fetch the profile again before any
                    // papers, so the header shows the edited data. Other request codes and
                    // cancelled results leave the screen unchanged.
                    itemGamersPeople = null;
                    itemGamersCompany = null;
                    startDownload(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listeners stops tasks that finish after the view is gone from calling back
        // into this fragment. task is cast to GetListPapers, because that is the only type this
        // class assigns to it.
        if (task != null) ((GetListPapers) task).setListenerToNull();
        if (taskGetOneCompany != null) taskGetOneCompany.setListenerToNull();
        if (taskGetOnePeople != null) taskGetOnePeople.setListenerToNull();
    }
}
