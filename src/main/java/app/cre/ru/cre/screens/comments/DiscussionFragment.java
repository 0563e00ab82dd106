/*
 * Lists the signed-in user's discussions, loaded page by page through the base list fragment, and
 * lets the user open one or remove it. Tapping an item lowers the stored unread-discussion
 * counter, zeroes the item's own counter and opens CommentActivity. The positions saved at that
 * moment, positionView and clickPosition, let onResume and onActivityResult update the same row on
 * return. Removal asks for confirmation and sends a request with this fragment as listener;
 * queryJustResult then drops the row and places the ad items again. Without authorization no list
 * is loaded, and showError shows a registration prompt instead.
 */
package app.cre.ru.cre.screens.comments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterDiscussion;
import app.cre.ru.cre.internet.comments.GetDiscussion;
import app.cre.ru.cre.internet.comments.GetDiscussionCount;
import app.cre.ru.cre.internet.just.RequestJust;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.BaseItemModel;
import app.cre.ru.cre.items.ItemDiscussion;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.ads.AdSetter;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

/*
* экран показа моих дискуссий
* */
public class DiscussionFragment extends BaseListFragment implements
        AdapterDiscussion.OnItemClickListener, RequestListnerJust {


    /**
     * Title from newInstance, set as the activity title on each resume.
     */
    private String sTitleScreen;


    /**
     * A value of -1 means no pending removal; queryJustResult removes a row only when this is 0 or
     * more.
     */
    private int delete_position = -1;

    // позиция в ленте, куда перешли - чтобы сбросить счетчик непросмотренных
    private int positionView = -1;

    // позиция нажатого элемента - чтобы обновить число комментариев по возвращении
    private int clickPosition = -1;

    private RecyclerView recyclerView;

    private AdapterDiscussion adapter;


    public static DiscussionFragment newInstance(String titleForItem) {
        DiscussionFragment fragment = new DiscussionFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        fragment.setArguments(args);
        return fragment;
    }

    public DiscussionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseAdsActivity; any other activity makes this cast throw a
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);


        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        MyAnalitics.newInstance().sendScreenDisscussion();

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);

        if (Users.checkUserAuth()) {
            // The unread-count request runs alongside the list load. Its callback only rebuilds
            // the options menu, and only while an activity is still attached.
            new GetDiscussionCount(new RequestListnerJust() {
                @Override
                public void queryJustResult(int error, String message, String type) {
                    if (act!=null) {
                        act.invalidateOptionsMenu();
                    }
                }
            }).execute();

            startDownload(true);
        } else {
            // The empty text is replaced by the registration prompt inside showError, because the
            // user is not authorized.
            showError("");
        }



        return v;
    }

    @Override
    public void createTask(int page) {
        // GetDiscussion gets this fragment as its listener; onDestroyView detaches it through
        // setListenerToNull.
        task = new GetDiscussion(this, page);
        task.execute();
    }

    @Override
    public void createNewAdapter() {
        super.createNewAdapter();

        adapter = new AdapterDiscussion(act, listData);
        adapter.setOnItemClickListener(this);

        adapter.setOnDownNextPageListener(this);
        recyclerView.setAdapter(adapter);

        flagOfEmptyMas = true;
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {

        for (int i = 0; i < arrayList.size(); i++) {
            listData.add(arrayList.get(i));
        }
        super.refreshAdapter(arrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String text) {

        if (listData != null && listData.size() == 0) {
        }

        // Without authorization the caller's text is always replaced. For example, the empty
        // string from onCreateView becomes the registration prompt.
        if (!Users.checkUserAuth()) {
            text = getString(R.string.registration_user_alert);
        }


        // Hides both the list and the progress bar, then shows the text in the error view and as a
        // short toast.
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvError.setText(text);
        tvError.setVisibility(View.VISIBLE);

        Toast.makeText(act.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);

        // positionView is set by onItemClick. On return that row's counter is zeroed and the
        // marker reset, so this runs once per visit.
        if (positionView != -1) {
            // почистили счетчик
            ((ItemDiscussion) listData.get(positionView)).count = 0;
            // ставим что счетчик обработан
            positionView = -1;
            adapter.notifyDataSetChanged();
        }

    }


    // переходим в комметарии по нажатию
    @Override
    public void onItemClick(int position) {
        clickPosition = position; // запомнили кого нажали

        long id = ((ItemDiscussion) listData.get(position)).id;
        String title = ((ItemDiscussion) listData.get(position)).title;
        String announcement = ((ItemDiscussion) listData.get(position)).announcement;
        Transfers transfers = ((ItemDiscussion) listData.get(position)).getType();

        SharedPreferences sharedPreferences = ApplicationContext.getAppContext().getSharedPreferences("dop_params", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // The stored counter drops by one for each discussion opened while it had unread comments,
        // and it is clamped at 0. For example, 3 becomes 2, while 0 stays 0.
        int unreadCount = sharedPreferences.getInt("count_disc", 0);

        // счетчик уменьшаем, только если в обсуждении были непрочитанные
        if (((ItemDiscussion) listData.get(position)).count > 0) unreadCount = unreadCount - 1;
        if (unreadCount <= 0) {
            unreadCount = 0;
        }

        e.putInt("count_disc", unreadCount);
        e.apply();

        // Rebuilds the options menu after the stored counter has changed.
        act.invalidateOptionsMenu();



        ((ItemDiscussion) listData.get(position)).count = 0;
        // Marks the row for onResume, which runs when the user comes back from the comments.
        positionView = position;

        // Opens the thread with Discussion as the from-type and passes this fragment;
        // onActivityResult later uses clickPosition to update the same row.
        CommentActivity.startActivity(act, this, Transfers.Discussion, transfers, id, title, announcement);
    }

    // убираем из дискуссий по нажатию
    @Override
    public void onClickDeleteViews(int position) {
        // Saved for the dialog listener, and then for queryJustResult once the request finishes.
        delete_position = position;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ItemDiscussion item = (ItemDiscussion) listData.get(delete_position);
                        long id = item.id;

                        // The type tag, including its trailing space, must match the string
                        // queryJustResult compares against.
                        RequestJust justRequest = new RequestJust(DiscussionFragment.this, "POST", "http://app.cre.ru/api10/DiscussionDelete", "DELETE_DISCUSSION ",
                                "id_item=" + id);
                        justRequest.execute();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(getString(R.string.deleted_from_discussion)).setNegativeButton(getString(R.string.just_canсel), dialogClickListener)
                .setPositiveButton(getString(R.string.just_yes), dialogClickListener).show();
    }


    // если получили ответ от удаления
    @Override
    public void queryJustResult(int error, String message, String type) {

        // On error the row is kept, and delete_position keeps its value.
        if (error != 0) {
            // показываем ошибку
            Toast.makeText(ApplicationContext.getAppContext(), message, Toast.LENGTH_LONG).show();

        } else {

            if (type.equals("DELETE_DISCUSSION ") && delete_position >= 0) {
                listData.remove(delete_position);

                // надо зачистить позицию
                delete_position = -1;

                // An empty list replaces the rows with the empty-discussions message.
                if (listData.size() == 0) {
                    showError(getString(R.string.list_empty_discussion));
                }

                // убираем рекламу и расставляем ее заново

                for (int i = 0; i < listData.size(); i++) {
                    // Ads are removed in a forward walk, stepping i back after each removal so the
                    // item shifted into i is checked too. For example, ads at 2 and 3 are both
                    // removed.
                    if (((BaseItemModel)listData.get(i)).isAds()) {
                        listData.remove(i--);
                    }
                }

                // Ads are inserted again at the configured feed positions, now counted over the
                // shortened list.
                AdSetter.addAds(listData, AdModel.getInstance().getLentaPos());
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // если запускали корректно из списка
        if (resultCode == 1 && data != null) {

            // The default -1 marks a missing extra; 0 is a valid count.
            int count_comment = data.getIntExtra("countComment", -1);

            if (count_comment > -1) {
                ((ItemDiscussion) listData.get(clickPosition)).all_count = count_comment;
                // Redraws the row that now shows the comment count reported back from
                // CommentActivity.
                adapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the page task so a late result does not reach views that no longer exist.
        if (task != null) {
            ((GetDiscussion) task).setListenerToNull();
        }
    }
}
