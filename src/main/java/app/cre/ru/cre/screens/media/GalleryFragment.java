/*
 * Lists photo directories in a vertical list, loaded page by page through
 * GetPhotoAndVideoDirectories with an optional search string taken from the fragment arguments.
 * refreshAdapter appends each page's items to the shared listData, and the adapter built in
 * createNewAdapter reads that same list. A favorite toggle flips the item's flag at once and sends
 * an AddToFavorites request. queryJustResultObj flips the flag back and shows the error when an
 * add-favorites result is non-zero. Taps open the directory's photo list, and share sends a
 * plain-text intent.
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

public class GalleryFragment extends BaseListFragment implements AdapterPhotosAndVideosDir.OnItemClickListener,
        RequestListenerJustObject {

    /**
     * This private field hides the inherited act, so code in this class reads the activity set in
     * onAttach.
     */
    private AppCompatActivity act;
    private RecyclerView recyclerView;
    private AdapterPhotosAndVideosDir adapter;
    private String sTitleScreen;
    private String sSearchString;

    public static GalleryFragment newInstance(String titleForItem) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The one-argument factory leaves searchString out, so onCreate reads null and the request
     * gets a null search string.
     */
    public static GalleryFragment newInstance(String titleForItem, String searchString) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString("titleForItem", titleForItem);
        args.putString("searchString", searchString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

        // Here the list itself is the content view.
        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);
        startDownload(true);
        return v;
    }

    @Override
    public void createTask(int page) {
        // Unlike JournalFragment, the page number is passed on, together with Transfers.Photo and
        // the search string.
        task = new GetPhotoAndVideoDirectories(this, page, Transfers.Photo, sSearchString);
        task.execute();
    }

    @Override
    public void createNewAdapter() {
        super.createNewAdapter();
        adapter = new AdapterPhotosAndVideosDir(act, listData);
        adapter.setOnItemClickListener(this);
        // The fragment is also registered as the adapter's next-page listener.
        adapter.setOnDownNextPageListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshAdapter(ArrayList arrayList) {
        // Appends instead of replacing, so earlier pages stay in order: 20 loaded items plus a
        // page of 20 give 40.
        for (int i = 0; i < arrayList.size(); i++) {
            listData.add(arrayList.get(i));
        }

        super.refreshAdapter(arrayList);
        // Runs after super.refreshAdapter so the adapter redraws the grown list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
        MyAnalitics.newInstance().sendScreenGallery();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        long idDirectorio = ((ItemPhotoAndVideoDirectories) listData.get(position)).getId();
        String titleFromScreen = ((ItemPhotoAndVideoDirectories) listData.get(position)).getTitle();
        PhotoListActivity.startActivity(act, Transfers.Default, idDirectorio, titleFromScreen);
    }

    @Override
    public void onClickAddFavorites(int position) {
        // Nothing changes unless Users.showAlertAuth returns true.
        if (Users.showAlertAuth(act, null)) {
            ItemPhotoAndVideoDirectories itFav = (ItemPhotoAndVideoDirectories) listData.get(position);
            long id = itFav.getId();

            // The flag is flipped before the request; DELETE is sent when the item was a favorite,
            // ADD otherwise.
            if (itFav.isFavorite) {
                itFav.isFavorite = !itFav.isFavorite;
                adapter.notifyDataSetChanged();
                // id + "" sends the id as a decimal string, so 15 becomes "15", which
                // queryJustResultObj parses back.
                new AddToFavorites(this, AddToFavorites.TypeFavoritesRequest.DELETE, id + "").execute();
            } else {
                itFav.isFavorite = !itFav.isFavorite;
                adapter.notifyDataSetChanged();
                new AddToFavorites(this, AddToFavorites.TypeFavoritesRequest.ADD, id + "").execute();
            }
        }
    }

    @Override
    public void queryJustResultObj(int result, String errorMess, Object object, String tag) {
        // Only non-zero results with the "ADD_FAVORITES" tag are handled; zero results and other
        // tags change nothing.
        if (tag == "ADD_FAVORITES" && result != 0) {
            Toast.makeText(ApplicationContext.getAppContext(), errorMess, Toast.LENGTH_SHORT).show();

            for (int i = 0; i < listData.size(); i++) {
                // The instanceof check skips any list entries of other types.
                if (listData.get(i) instanceof ItemPhotoAndVideoDirectories) {
                    ItemPhotoAndVideoDirectories item = (ItemPhotoAndVideoDirectories) listData.get(i);
                    // object is read as the id string, and only the first matching item is flipped
                    // back before returning.
                    if (item.getId() == Long.parseLong((String) object)) {
                        item.isFavorite = !item.isFavorite;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onClickShare(int position) {
        ItemPhotoAndVideoDirectories itemToShare = (ItemPhotoAndVideoDirectories) listData.get(position);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the title, a newline, the URL, a blank line, then the share_text
        // string.
        shareIntent.putExtra(Intent.EXTRA_TEXT, itemToShare.getTitle() + "\n" + itemToShare.getUrl() + "\n\n" + getString(R.string.share_text));
        MyAnalitics.newInstance().sendEventShareGallery(itemToShare.getId());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.just_share)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs in onDestroyView, unlike JournalFragment's onDestroy; the cast matches the
        // type createTask stores.
        if (task != null) {
            ((GetPhotoAndVideoDirectories) task).setListenerToNull();
        }
    }
}
