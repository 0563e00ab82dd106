/*
 * Shows the signed-in user's favorites as a paged list loaded by GetFavorites tasks, with ad rows
 * mixed in by AdSetter. Without authorization no load starts, and showError shows the registration
 * prompt instead. Tapping an item opens the material; when that screen returns an id, the item is
 * dropped from the list. The favorite toggle asks for confirmation, flips isFavorite locally at
 * once and sends AddToFavorites. queryJustResultObj then undoes the flip on error or removes the
 * item on success. Each removal strips the ad rows first and re-adds them at AdModel's feed
 * positions.
 */
package app.cre.ru.cre.screens.papers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import app.cre.ru.cre.adapters.AdapterFavorites;
import app.cre.ru.cre.internet.AddToFavorites;
import app.cre.ru.cre.internet.GetFavorites;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.BaseItemModel;
import app.cre.ru.cre.items.ItemFavorites;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.ads.AdSetter;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;

public class FavoritesFragment extends BaseListFragment implements AdapterFavorites.OnItemClickListener, RequestListenerJustObject {
    private RecyclerView recyclerView;
    private AdapterFavorites adapter;
    private String sTitleScreen;

    public static FavoritesFragment newInstance(String titleScreen) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        // Uses the same key string as ObjectsFragment.ARG_TITLE_SCREEN; onCreate reads it back.
        args.putString("titleForItem", titleScreen);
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
        if (getArguments() != null) {
            sTitleScreen = getArguments().getString("titleForItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ПОДГОТОВКА
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        recyclerView = v.findViewById(R.id.rv_fr_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(act));

        initStandartView(v, R.id.tv_error_fr_news, R.id.progress_fr_news, R.id.rv_fr_news);

        // Only authorized users load data. Others get showError(""), which replaces the text with
        // the registration prompt.
        if (Users.checkUserAuth())
            startDownload(true);
        else
            showError("");

        return v;
    }

    @Override
    public void createTask(int cursorLoad) {
        // cursorLoad is passed through, so each task requests the page the base class asks for.
        task = new GetFavorites(this, cursorLoad);
        task.execute();
    }

    @Override
    public void createNewAdapter() {
        super.createNewAdapter();
        adapter = new AdapterFavorites(act, listData);
        adapter.setOnItemClickListener(this);
        // Lets the adapter request the next page through this fragment when the end of the list is
        // reached.
        adapter.setOnDownNextPageListener(this);
        recyclerView.setAdapter(adapter);
        flagOfEmptyMas = true;
    }

    @Override
    public void refreshAdapter(ArrayList objMas) {
        // The new page is appended to listData before the base refresh and the adapter
        // notification.
        for (int i = 0; i < objMas.size(); i++) {
            listData.add(objMas.get(i));
        }
        super.refreshAdapter(objMas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        String errorText;

        // Without authorization the given error is ignored and the registration prompt is shown.
        // With authorization an empty error shows empty text.
        if (Users.checkUserAuth())
            errorText = error;
        else
            errorText = getString(R.string.registration_user_alert);

        // Hides the list and progress bar, shows the text in place, and also shows it as a toast.
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvError.setText(errorText);
        tvError.setVisibility(View.VISIBLE);
        Toast.makeText(act.getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Аналитика
        MyAnalitics.newInstance().sendScreenFavorites();
        SpannableString s = new SpannableString(sTitleScreen);
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
    }

    @Override
    public void onItemClick(int position) {
        Transfers type = ((ItemFavorites) listData.get(position)).getType();

        long id = ((ItemFavorites) listData.get(position)).id;
        String title = ((ItemFavorites) listData.get(position)).title;
        String shareURL = ((ItemFavorites) listData.get(position)).url;

        // This fragment is passed along, and onActivityResult below reads an "id" extra from the
        // returned intent.
        MainActivity.openScreenOneMaterial(act, this, Transfers.Favorites, type, id, title, shareURL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // An id of 0 (or a missing extra) means there is nothing to remove.
            long newsId = data.getLongExtra("id", 0);
            if (newsId != 0) {
                //Удаляем все ads
                for (int i = 0; i < listData.size(); i++) {
                    if (((BaseItemModel) listData.get(i)).isAds()) {
                        listData.remove(i);
                    }
                }
                //Удаляем просмотренный материал
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i) instanceof ItemFavorites) {
                        if (((ItemFavorites) listData.get(i)).id == newsId) {
                            listData.remove(i);
                            // If the list becomes empty it switches to the error view; otherwise
                            // it only refreshes the adapter.
                            if (listData.size() == 0)
                                showError("");
                            else
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
                //Добовляем новые ads
                AdSetter.addAds(listData, AdModel.getInstance().getLentaPos());
                // Refreshes the adapter again because addAds changed listData.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClickAddFavorites(final int pos) {
        // Only the positive button acts; pos is captured when the dialog is built, so it refers to
        // listData as it was then.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        long news_id = ((ItemFavorites) listData.get(pos)).id;
                        // The flag is flipped optimistically before the request, so the row
                        // updates at once. queryJustResultObj reverts it if the server reports an
                        // error.
                        if (((ItemFavorites) listData.get(pos)).isFavorite) {

                            ((ItemFavorites) listData.get(pos)).isFavorite = false;
                            adapter.notifyDataSetChanged();
                            // The id goes out as a string; queryJustResultObj parses data back
                            // with Long.parseLong, so data must be that id string.
                            new AddToFavorites(FavoritesFragment.this, AddToFavorites.TypeFavoritesRequest.DELETE, news_id + "").execute();
                        } else {
                            ((ItemFavorites) listData.get(pos)).isFavorite = true;
                            adapter.notifyDataSetChanged();
                            new AddToFavorites(FavoritesFragment.this, AddToFavorites.TypeFavoritesRequest.ADD, news_id + "").execute();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        // The dialog always shows the deleted-from-favorites message, whatever the item's current
        // isFavorite value.
        String textDialog = getString(R.string.deleted_from_favorites);
        builder.setMessage(textDialog).setNegativeButton(getString(R.string.just_canсel), dialogClickListener)
                .setPositiveButton(getString(R.string.just_ok), dialogClickListener).show();
    }

    @Override
    public void queryJustResultObj(int error, String message, Object data, String query) {
        // Only results tagged "ADD_FAVORITES" are handled; other queries are ignored.
        if ("ADD_FAVORITES".equals(query)) {
            // On error the toast shows the server message. The first item with the returned id has
            // its isFavorite flipped back, undoing the optimistic change.
            if (error != 0) {
                Toast.makeText(ApplicationContext.getAppContext(), message, Toast.LENGTH_SHORT).show();
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i) instanceof ItemFavorites) {
                        ItemFavorites item = (ItemFavorites) listData.get(i);
                        if (item.id == Long.parseLong((String) data)) {
                            item.isFavorite = !item.isFavorite;
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }else{
                //Удаляем все ads
                for (int i = 0; i < listData.size(); i++) {
                    if (((BaseItemModel) listData.get(i)).isAds()) {
                        listData.remove(i);
                    }
                }
                //Удаляем материал, убранный из избранного
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i) instanceof ItemFavorites) {
                        ItemFavorites item = (ItemFavorites) listData.get(i);
                        if (item.id == Long.parseLong((String) data)) {
                            listData.remove(i);
                            adapter.notifyDataSetChanged();
                            // An empty list switches to the error view with the empty-list text.
                            if(listData.size()==0)
                                showError(getString(R.string.error_list_empty));
                        }
                    }
                }
                AdSetter.addAds(listData, AdModel.getInstance().getLentaPos());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the task's listener so that a late page does not reach a fragment whose views
        // are gone.
        if (task != null) {
            ((GetFavorites) task).setListenerToNull();
        }
    }
}
