/*
 * Shows one object with a list of its related papers. createTask fetches the object through
 * GetObject, with this fragment as the listener. On success it stores the object, sends analytics,
 * and starts GetListPapers filtered by the object's id. The paper results arrive through
 * createNewAdapter and refreshAdapter, which build or extend the RecyclerView with the object as
 * header data. The object's title goes into the host toolbar's custom title view. Tapping the city
 * or type in the header posts a sticky filter event and closes the activity. A successful edit
 * result with request code 1 clears the object and loads it again.
 */
package app.cre.ru.cre.screens.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterNews;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.objects.GetObject;
import app.cre.ru.cre.internet.papers.GetListPapers;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.eventbus.EventOneObject;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Страница одного объекта
 */
public class ObjectFragment extends BaseListFragment implements AdapterNews.OnItemClickListener,
        RequestListenerJustObject, AdapterNews.OnItemClickListenerPeople {

    /**
     * Built only after the object has loaded, because AdapterNews takes the object alongside the
     * paper list.
     */
    private AdapterNews adapter;
    private GetObject taskGetObject;
    private RecyclerView recyclerView;

    private ItemObjects itemObjects;

    /**
     * Object id used for the GetObject request and the edit screen. The type string is passed on
     * to AdapterNews.
     */
    private long id;
    private String type;
    private Transfers sectionType;

    /**
     * The section type is stored as its string value, and onCreate turns it back with
     * Transfers.getEnum.
     */
    public static ObjectFragment newInstance(Transfers sectionType, long id, String type) {
        Bundle args = new Bundle();
        args.putString(Transfers.TRANF_TYPE_ELEMENT, sectionType.getStringValue());
        args.putLong("id", id);
        args.putString("type", type);

        ObjectFragment fragment = new ObjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a BaseAdsActivity; any other context fails this cast.
        act = (BaseAdsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.sectionType = Transfers.getEnum(getArguments().getString(Transfers.TRANF_TYPE_ELEMENT));
            this.id = getArguments().getLong("id");
            this.type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_news, container, false);

        recyclerView = v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);
        startDownload( true );
        return v;
    }

    @Override
    public void createTask(int numPage) {
        // The object is requested only once while taskGetObject is set. onActivityResult clears it
        // to force a refetch, and onDestroyView so that a recreated view loads it again.
        if (taskGetObject==null) {
            taskGetObject =new GetObject(this, id, null);
            taskGetObject.execute();
        }
    }

    @Override
    public void queryJustResultObj(int error, String errorMsg, Object object, String typeList) {
        if (error!=0) {
            showError(errorMsg);
        } else if (object instanceof ItemObjects) {
            this.itemObjects = ((ItemObjects)object);
            MyAnalitics.newInstance().sendScreenOneObject(itemObjects.getId(), itemObjects.getTitle());

            // The papers are filtered by the loaded object's id. For example, id 42 sends
            // "id_object=42".
            this.task=new GetListPapers(this, numPage, Transfers.Objects,"id_object="+ itemObjects.getId());
            this.task.execute();
        }
    }

    @Override
    public void createNewAdapter() {
        super.createNewAdapter(0);

        if (itemObjects!=null) {
            this.adapter = new AdapterNews(act, listData, itemObjects, type);
        }
        this.adapter.setOnItemClickListener(this);
        this.adapter.setPeopleInfoListener(peopleInfoListener);
        this.adapter.setOnClickListenerPeople(this);

        recyclerView.setAdapter(adapter);

        setTitle();
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {
        // New items are appended to listData before the base call and the notify, so earlier pages
        // stay in the list.
        listData.addAll(arrayList);
        super.refreshAdapter(arrayList, 1);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so the title is set again each time the fragment
        // resumes.
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
        setTitle();
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemRubricClick(int position) {
    }

    @Override
    public void onClickEdit() {
        // This fragment is passed along so the edit result can come back to onActivityResult.
        EditObjectActivity.startActivity(act, this, true, this.id);
    }

    /**
     * For the city view, the text becomes the filter's city. For the type view, the text is parsed
     * as a subtype id. Both post a sticky filter event and finish the host activity.
     */
    private AdapterNews.PeopleInfoListener peopleInfoListener=(v, content, name)->{
        switch (v.getId()) {
            case R.id.text_object_city:
                EventOneObject eventOneCity = new EventOneObject();
                eventOneCity.setCity(content);
                eventOneCity.setName(name);
                eventOneCity.setFilterOn(true);
                EventBus.getDefault().postSticky(eventOneCity);
                getActivity().finish();
                break;
            case R.id.text_object_type:
                EventOneObject eventOneType = new EventOneObject();
                eventOneType.setType2_id(Integer.parseInt(content));
                eventOneType.setName(name);
                eventOneType.setFilterOn(true);
                EventBus.getDefault().postSticky(eventOneType);
                getActivity().finish();
        }
    };

    private void setTitle(){
        // Shows an empty title while the object is not yet loaded.
        SpannableString s = new SpannableString(itemObjects==null?"":itemObjects.getTitle());
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView txCustomTitleToolBar=(TextView)((android.support.v7.widget.Toolbar) act.findViewById(R.id.toolbar)).findViewById(R.id.title);
        txCustomTitleToolBar.setVisibility(View.VISIBLE);
        txCustomTitleToolBar.setText(s);
        ((View)txCustomTitleToolBar.getParent()).setVisibility(View.VISIBLE);

        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 72dp in pixels for the space on the left of the toolbar. At 240 dpi this is 108 px.
        float leftCustomIcon = 72* (metrics.densityDpi / 160f);
        // 36dp in pixels. At 240 dpi this is 54 px.
        int desiredMargin = (int) ((metrics.densityDpi / 160f) * 36);

        // measure(0, 0) uses unspecified specs, so the measured width is the full width of the
        // title text.
        txCustomTitleToolBar.measure(0, 0);
        // A title narrower than the screen minus the left space gets a right margin; a wider one
        // gets none. At 1080 px and 480 dpi the threshold is 1080 - 216 = 864 px.
        if (txCustomTitleToolBar.getMeasuredWidth()<width-leftCustomIcon) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) txCustomTitleToolBar.getLayoutParams();
            p.setMargins(0, 0, desiredMargin, 0);
            txCustomTitleToolBar.setLayoutParams(p);
        } else {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) txCustomTitleToolBar.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            txCustomTitleToolBar.setLayoutParams(p);
        }

        txCustomTitleToolBar.setSelected(true);
        txCustomTitleToolBar.setFocusable(true);
    }

    @Override
    public void initAds() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are detached so late results don't reach the destroyed view. taskGetObject is
        // nulled so createTask fetches again for a new view.
        if (task!=null) {
            ((GetListPapers)(this.task)).setListenerToNull();
        }
        if (taskGetObject!=null) {
            taskGetObject.setListenerToNull();
            taskGetObject = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing both the object and its task lets createTask send a fresh request after the
        // edit.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            this.itemObjects = null;
            this.taskGetObject = null;
            startDownload( true );
        }
    }
}
