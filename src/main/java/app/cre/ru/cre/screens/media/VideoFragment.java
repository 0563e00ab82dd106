/*
 * Shows a paged list of video directory entries, optionally narrowed by a search string, and lets
 * the user open, share or mark each entry as a favorite. Loading is driven by the base list
 * fragment. onCreateView calls startDownload, and createTask builds a GetPhotoAndVideoDirectories
 * request for the given page. Results arrive either through createNewAdapter, which builds the
 * adapter over the inherited listData, or through refreshAdapter, which appends to that same list.
 * A favorite toggle changes the item at once and is flipped back in queryJustResultObj if the
 * server reports a failure.
 */
package app.cre.ru.cre.screens.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterPhotosAndVideosDir;
import app.cre.ru.cre.internet.AddToFavorites;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.media.GetPhotoAndVideoDirectories;
import app.cre.ru.cre.items.ItemPhotoAndVideoDirectories;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

public class VideoFragment extends BaseListFragment implements AdapterPhotosAndVideosDir.OnItemClickListener, RequestListenerJustObject {
    private String sTitleScreen; //это нужно для установки нового заголовка на экране, что бы не конфликтовал со списком жанров
    private String sSearchString; //для результатов поиска нужно передать iMetod и наш поисковый запрос
    private RecyclerView recyclerView;
    private AdapterPhotosAndVideosDir adapter;
    //чтоб получить ссылку на эту активити
    private AppCompatActivity act;

    /**
     * Without a search argument, onCreate reads searchString as null, so createTask passes null as
     * the search to the request.
     */
    public static VideoFragment newInstance(String titleForItem) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        fragment.setArguments(args);
        return fragment;
    }

    //для поиска
    public static VideoFragment newInstance(String titleForItem, String search) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        args.putString("searchString", search);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an AppCompatActivity. act is then
        // used for the layout manager, the adapter, the title and starting the player.
        act = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sTitleScreen = getArguments().getString("titleForItem");
            sSearchString = getArguments().getString("searchString");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));
        // The base class gets the ids of the error text, the progress view and the list, and
        // reuses the news layout's views for this screen.
        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);
        // Runs on each creation of the view, so a recreated view starts its first download again.
        startDownload(true);
        return v;
    }

    //Задача
    @Override
    public void createTask(int page) {
        // Each call replaces the inherited task field, so onDestroyView can detach only the latest
        // request.
        task = new GetPhotoAndVideoDirectories(this, page, Transfers.Video, sSearchString);
        task.execute();
    }

    /**
     * создает и устанавливает адаптер, только для первого скачивания
     */
    @Override
    public void createNewAdapter() {
        super.createNewAdapter();
        adapter = new AdapterPhotosAndVideosDir(act, listData);
        // The fragment itself receives item clicks and next-page requests from the adapter.
        adapter.setOnItemClickListener(this); //слушатель нажатий
        adapter.setOnDownNextPageListener(this); //слушатель скачка следующей страницы
        recyclerView.setAdapter(adapter); //устанавливаем на экран
    }

    /**
     * вносим скачанное в адаптер, для скачивания следующих страниц
     */
    @Override
    public void refreshAdapter(ArrayList adapterData) {
        // Rows are appended before the base refresh, so rows already on screen keep their
        // positions. For example, 2 loaded items plus a page of 3 gives positions 0 to 4.
        for (int i = 0; i < adapterData.size(); i++) {
            listData.add(adapterData.get(i));
        }
        //добавляем скачанные данные в адаптер
        super.refreshAdapter(adapterData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        //устанавливаем заголовок на экран
        SpannableString s = new SpannableString(sTitleScreen);
        // The title is set on every resume, not once, so it comes back after another screen has
        // changed the activity title.
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Update the ActionBar title
        act.setTitle(s);
        MyAnalitics.newInstance().sendScreenVideo();
    }


    //Интерфейс для кликов
    @Override
    public void onItemClick(View view, int position) {
        // position indexes listData directly, and each cast assumes the clicked row is an
        // ItemPhotoAndVideoDirectories. The item's video id is passed as the player's url
        // argument, with Transfers.Default as the source screen.
        String videoUrl = ((ItemPhotoAndVideoDirectories) listData.get(position)).getVideoId();
        String title = ((ItemPhotoAndVideoDirectories) listData.get(position)).getTitle();
        long id = ((ItemPhotoAndVideoDirectories) listData.get(position)).getId();
        VideoPlayerActivity.startActivity(act, Transfers.Default, videoUrl,id,title);
    }


    @Override
    public void onClickAddFavorites(final int position) {
        // Continues only when Users.showAlertAuth returns true.
        if (Users.showAlertAuth(act, null)) {
            ItemPhotoAndVideoDirectories item = (ItemPhotoAndVideoDirectories) listData.get(position);
            long idItem = item.getId();
            // The flag is flipped and the list redrawn before the request is sent, so the change
            // shows at once. The id is sent as a decimal string, for example 42 becomes "42",
            // which queryJustResultObj parses back.
            if (item.isFavorite) {
                item.isFavorite = false;
                adapter.notifyDataSetChanged();
                new AddToFavorites(this, AddToFavorites.TypeFavoritesRequest.DELETE, idItem + "").execute();
            } else {item.isFavorite = true;
                adapter.notifyDataSetChanged();
                new AddToFavorites(this, AddToFavorites.TypeFavoritesRequest.ADD, idItem + "").execute();
            }
        }
    }

    @Override
    public void queryJustResultObj(int result, String text_error, Object mInsertOrDeleteId, String iMetod) {
        // A non-zero result means failure: the error text is shown and the favorite flag of the
        // matching item is inverted back. For example, item 42 set as a favorite whose add fails
        // returns to not favorite.
        if (iMetod == "ADD_FAVORITES" && result != 0) {
            Toast.makeText(ApplicationContext.getAppContext(), text_error, Toast.LENGTH_SHORT).show();
            // Every row is checked, so duplicates with the same id are all reverted, and rows of
            // other types are skipped by the instanceof test.
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i) instanceof ItemPhotoAndVideoDirectories) {
                    ItemPhotoAndVideoDirectories item = (ItemPhotoAndVideoDirectories) listData.get(i);
                    if (item.getId() == Long.parseLong((String) mInsertOrDeleteId)) {
                        item.isFavorite = !item.isFavorite;
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }


    @Override
    public void onClickShare(int position) {
        ItemPhotoAndVideoDirectories item = (ItemPhotoAndVideoDirectories) listData.get(position);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared text is the title, the url and the app's share text, separated by one line
        // break and then two.
        share.putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\n" + item.getUrl() + "\n\n"
                + getString(R.string.share_text));
        MyAnalitics.newInstance().sendEventShareVideo(item.getId());
        startActivity(Intent.createChooser(share, getString(R.string.just_share)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener keeps a running request from calling back into a fragment whose
        // views are gone. task is null if no request was ever created.
        if(task!=null){
            ((GetPhotoAndVideoDirectories)task).setListenerToNull();
        }
    }
}
