/*
 * Shared page-loading and ad-placement logic for list fragments. startDownload resets or advances
 * the page counter and asks the subclass's createTask to fetch a page, and the task reports back
 * through finishDownloadPage. That method replaces or extends listData, chooses between content
 * and an error message, and then places banner ads. The two flags tell callers whether a download
 * is running and whether the list has ended. Subclasses supply createTask and usually override
 * createNewAdapter and refreshAdapter, whose base versions only hand listData to AdSetter.
 * initStandartView must run before any download, because the view fields are used without null
 * checks.
 */
package app.cre.ru.cre.screens.download_base;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.comments.DiscussionFragment;
import app.cre.ru.cre.screens.papers.FavoritesFragment;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.ads.AdSetter;
import app.cre.ru.cre.utilities.ads.AdViews;
import app.cre.ru.cre.utilities.ads.TimeLinear;

import java.util.ArrayList;

public abstract class BaseListFragment extends AbstractListFragment {
    protected View contentView;
    protected TextView tvError;
    protected View progressBar;
    protected TimeLinear containerTop = null;
    protected TimeLinear containerBottom = null;
    protected int numPage;
    protected boolean flagForDownloadingMas = false;
    protected boolean flagOfEmptyMas = false;
    /**
     * Host activity, set in onAttach. It supplies showAds, popupShown, the ad containers and the
     * download listener.
     */
    protected BaseAdsActivity act;
    protected AsyncTask<Void,Void,ReturnTypeData> task = null;
    /**
     * Loaded items. A fresh download clears them, and finishDownloadPage replaces or extends them.
     */
    protected ArrayList listData = new ArrayList();
    /**
     * Guards loadAds so banners are attached only once per fragment instance.
     */
    boolean isAdsAdded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseAdsActivity.
        act = (BaseAdsActivity) context;
    }

    /**
     * Starts a fetch for the given page, where 0 is the first page. The result must come back
     * through finishDownloadPage.
     */
    public abstract void createTask(int nextPage);

    @Override
    public void initStandartView(View view, int idTvError, int idProgressBar, int idContentView){
        progressBar = view.findViewById(idProgressBar);
        contentView = view.findViewById(idContentView);
        tvError = (TextView) view.findViewById(idTvError);
    }

    @Override
    public void startDownload(boolean isNew) {
        flagForDownloadingMas = true;
        // A fresh load resets paging and shows only the progress bar. Continuing leaves numPage
        // unchanged and leaves flagForDownloadingMas true until the page finishes.
        if (isNew) {
            listData.clear(); //очищаем массив предыдущих статей
            numPage = 0;
            flagForDownloadingMas = false;
            flagOfEmptyMas = false;
            contentView.setVisibility(View.GONE);
            tvError.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        hideKeyBoard();
        // Fresh loads request page 0 and continuations request the next page: with numPage 2,
        // isNew false asks for page 3.
        createTask(isNew ? 0 + numPage : 1 + numPage);
    }

    private void hideKeyBoard() {
        // Does nothing when the fragment is detached or nothing has focus.
        if (act != null){
            View view = act.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showError(String errorMessage){
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvError.setText(errorMessage);
        tvError.setVisibility(View.VISIBLE);
        // tvError always receives the text, but the toast appears only for a non-empty message.
        if (errorMessage != null && !errorMessage.isEmpty()) Toast.makeText(act.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishDownloadPage(@Nullable String errorMessage, int numPage, ArrayList items) {
        progressBar.setVisibility(View.GONE);
        flagForDownloadingMas = false;
        // Any error marks the list as ended. With nothing loaded the screen shows a generic error;
        // otherwise the current list stays.
        if (errorMessage != null) {
            flagOfEmptyMas = true;
            if (listData.size() == 0) {
                showError(getString(R.string.just_error));
            } else {
                refreshAdapter(new ArrayList());
            }
        }
        else {
            if (items.size() != 0) { //проверка загружаемого массива на пустоту
                // A page equal to the counter replaces the list, as on a fresh load. A later page
                // is appended and advances the counter: with counter 0, page 1 calls
                // refreshAdapter and leaves the counter at 1. Earlier pages are dropped.
                if (this.numPage == numPage) { //проверка загружаемой страницы
                    listData = items;
                    contentView.setVisibility(View.VISIBLE);
                    createNewAdapter();
                } else if (numPage > this.numPage) {
                    refreshAdapter(items);
                    this.numPage++;
                }
            } else { // если пришел пустой массив
                 // An empty page marks the end of the list. A message appears only when nothing
                 // was loaded before, and its text depends on the concrete fragment type.
                 if (listData.size() == 0) {
                     if (this instanceof FavoritesFragment) {
                         showError(getString(R.string.error_fav_list_empty));
                     } else if (this instanceof DiscussionFragment) {
                         showError(getString(R.string.list_empty_discussion));
                     } else {
                        showError(getString(R.string.error_list_empty));
                     }
                }
                else {
                    refreshAdapter(items);
                }
                flagOfEmptyMas = true;
            }
            contentView.setVisibility(View.VISIBLE);
            // Ads are placed after each successful result, but the download listener fires only
            // when the finished page is 0.
            if (act.showAds) {
                initAds();
                loadAds();
                if (numPage == 0) act.getOnDownloadListener().onDownload();
            }
        }
    }

    public void loadAds() {
        if (!isAdsAdded) {
            isAdsAdded = true;
            setAds(containerTop, AdViews.getInstance().getTopBanner(act));
            setAds(containerBottom, AdViews.getInstance().getBottomBanner(act));
            setupTimeContainer(containerBottom, AdModel.getInstance().getLentaBottomTime());
            setupTimeContainer(containerTop, AdModel.getInstance().getMobTime());
            AdViews.getInstance().getListAd();
        }
    }

    public void initAds() {
        // Containers are looked up in the activity layout, not in the fragment's own view.
        containerTop = (TimeLinear) act.findViewById(R.id.ads_container);
        containerBottom = (TimeLinear) act.findViewById(R.id.bottom_container);
    }

    private void setupTimeContainer(@Nullable final TimeLinear container, int time) {

        // A missing container only logs a stack trace, and no timer is set up.
        if (container == null) {
            new Exception("container not been initialize").printStackTrace();
        } else {
            container.setTime(time);
            // Hides the container when the timer callback reports 0 and shows it for any other
            // value.
            container.setTimer(time1 -> container.setVisibility(time1 == 0 ? View.GONE : View.VISIBLE));
            container.init();
        }
    }

    /**
     * Makes the banner the container's only child. A non-empty container is cleared and the call
     * repeats, which then adds the view; a null banner clears the container instead.
     */
    private void setAds(ViewGroup container, View view){
        if (view != null) {
            if (container != null && container.getChildCount() == 0)
                container.addView(view);
            else if (container == null) {
                new Exception("Container for ads, not been initialized").printStackTrace();
            } else {
                container.removeAllViews();
                setAds(container, view);
            }
        } else {
            removeAds(container);
            new Exception("Ads news has been null").printStackTrace();
        }
    }

    private void removeAds(ViewGroup container){
        if (container != null && container.getChildCount() != 0)
        container.removeAllViews();
    }

    /**
     * The base version only passes listData and the position from AdModel.getLentaPos() to
     * AdSetter.addAds. Subclasses override it to build their adapter.
     */
    public void createNewAdapter(){
        AdSetter.addAds(listData, AdModel.getInstance().getLentaPos());
        Log.i("ads_debug", "createNewAdapter: ");
    }

    public void refreshAdapter(ArrayList items){
        Log.i("ads_debug", "refreshAdapter: ");
        AdSetter.addAds(listData, AdModel.getInstance().getLentaPos());
    }

    /**
     * Same as createNewAdapter() but shifts the ad position by margin, so position 5 with margin 1
     * gives 6.
     */
    public void createNewAdapter(int margin){
        Log.i("ads_debug", "createNewAdapter: ");
        AdSetter.addAds(listData, AdModel.getInstance().getLentaPos()+margin);
    }

    public void refreshAdapter(ArrayList items, int margin){
        AdSetter.addAds(listData, AdModel.getInstance().getLentaPos()+margin);
        Log.i("ads_debug", "refreshAdapter: ");
    }

    /**
     * Set after a failed or empty page, and cleared again by a fresh download.
     */
    public boolean getFlagOfEmptyArray(){
        return flagOfEmptyMas;
    }

    /**
     * True only while a continuation page is being fetched; a fresh load keeps it false.
     */
    public boolean getFlagForDownloadingMas(){
        return flagForDownloadingMas;
    }

    /**
     * Subclasses that override this must call super so the banners are detached.
     */
    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        // Banners stay attached while the activity shows a popup. Otherwise they are removed, and
        // loadAds does not re-add them because isAdsAdded stays true.
        if (!act.popupShown) {
            removeAds(containerTop);
            removeAds(containerBottom);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
        }
    }
}
