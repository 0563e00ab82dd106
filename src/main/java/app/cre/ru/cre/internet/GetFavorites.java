/*
 * Loads one page of the user's favorites on a background thread and turns each element of the
 * response's "data" array into an ItemFavorites. The list and the page number then go to a list
 * fragment on the main thread. Unlike the other tasks here, a JSON parse failure is turned into an
 * error carrying a localized message, so the fragment sees a failure rather than a silently short
 * list.
 */
package app.cre.ru.cre.internet;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemFavorites;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ApplicationContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavorites extends AsyncTask<Void, Void, ReturnTypeData> {
    /**
     * Filled in doInBackground and passed to finishDownloadPage even on error. In that case it may
     * be empty, or hold the items parsed before the failure.
     */
    public ArrayList<ItemFavorites> arrayList = new ArrayList<>();
    private int page;
    public BaseListFragment listener;
    private ReturnTypeData itemResult;

    public GetFavorites(BaseListFragment listener, int numPage) {
        this.page = numPage;
        this.listener = listener;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        itemResult = new Make().getJsonObject("GET", "http://api.example/api10/FavouriteList", "page=" + page, "GET_FAVORITES");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONObject json;
                JSONArray data;
                data = itemResult.jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    json = data.getJSONObject(i);
                    ItemFavorites item = new ItemFavorites();
                    item.id = json.optLong("id");
                    item.title = json.optString("title");
                    item.date = json.optString("date");
                    item.image = json.optString("image");
                    item.url = json.optString("url");
                    item.setType(json.optInt("obj_type"));
                    // is_favorite is read as an int, so any non-zero value marks the item as a
                    // favorite, not only 1; a missing key gives 0, which means false.
                    item.isFavorite = json.optInt("is_favorite") != 0;
                    arrayList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_FAVORITES", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
                // Setting error here makes onPostExecute take the error branch and show the
                // just_error string.
                itemResult.error = 1;
                itemResult.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.just_error);
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            if (item.innerError != 0) {
                listener.finishDownloadPage(item.innerErrorInfo, page, arrayList);
                return;
            }
            if (item.error != 0) {
                listener.finishDownloadPage(item.error_info, page, arrayList);
                return;
            }
            // A null message is how finishDownloadPage is told the page loaded successfully.
            listener.finishDownloadPage(null, page, arrayList);
        }
    }

    public void setListenerToNull() {
        listener = null;
    }
}
