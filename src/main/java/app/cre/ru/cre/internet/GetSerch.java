/*
 * Runs a search for a URL-encoded key on a background thread and splits the response into three
 * lists of ItemSearch: articles, photos and videos. The lists are added to listData in that fixed
 * order, so the fragment gets a list of lists with articles at index 0, photos at 1 and videos at
 * 2. Both the error paths and the success path hand over listData together with the page number
 * through finishDownloadPage.
 */
package app.cre.ru.cre.internet;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemSearch;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.Transfers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSerch extends AsyncTask<Void, Void, ReturnTypeData> {

    private int numPage;
    private String m_params = null;
    /**
     * Raw outer list whose elements are the per-category ArrayList<ItemSearch> lists.
     */
    private ArrayList listData = new ArrayList();
    public BaseListFragment listener;
    private ReturnTypeData itemResult;

    public GetSerch(BaseListFragment listener, int numPage, String params) {
        this.numPage = numPage;
        this.listener = listener;
        try {
            // Encoding keeps spaces and reserved characters from breaking the query string; for
            // example, "red car" becomes "red+car".
            m_params = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected ReturnTypeData doInBackground(Void... urls) {
        // Unlike the other tasks here, the page, key and device_id are written into the URL itself
        // and the separate params argument is null. device_id is always sent as 0.
        itemResult = new Make()
                .getJsonObject("GET", "http://api.example/api10/Search" + "?page=" + numPage + "&key=" +
                        m_params + "&device_id=0", null, "SEARCH");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONObject arrayAll = itemResult.jsonObject.getJSONObject("data");
                JSONArray arr_papers;
                JSONObject jsonObject;
                int i;
                ItemSearch itemSearch;
                ArrayList<ItemSearch> listPapers;
                // Articles take their type from the server's obj_type, while photo and video items
                // get a fixed type from Transfers.
                arr_papers = arrayAll.getJSONArray("articles");
                listPapers = new ArrayList<>();
                for (i = 0; i < arr_papers.length(); i++) {
                    jsonObject = arr_papers.getJSONObject(i);
                    itemSearch = new ItemSearch();
                    itemSearch.setType(jsonObject.optInt("obj_type"));
                    // The id is read as a string and then parsed into a long.
                    itemSearch.setId(Long.parseLong(jsonObject.optString("id")));
                    itemSearch.setTitle(jsonObject.optString("title"));
                    listPapers.add(itemSearch);
                }
                // Each category list is added only after its loop completes, so a parse failure in
                // the photo section leaves listData holding just the articles list.
                listData.add(listPapers);
                arr_papers = arrayAll.getJSONArray("photo");
                ArrayList<ItemSearch> listPhoto = new ArrayList<>();
                for (i = 0; i < arr_papers.length(); i++) {
                    jsonObject = arr_papers.getJSONObject(i);
                    itemSearch = new ItemSearch();
                    itemSearch.setType(Transfers.getIdByEnum(Transfers.Photo));
                    itemSearch.setId(Long.parseLong(jsonObject.optString("id")));
                    itemSearch.setTitle(jsonObject.optString("title"));
                    itemSearch.setImage(jsonObject.optString("image"));
                    listPhoto.add(itemSearch);
                }
                listData.add(listPhoto);
                arr_papers = arrayAll.getJSONArray("video");
                ArrayList<ItemSearch> listVideo = new ArrayList<>();
                for (i = 0; i < arr_papers.length(); i++) {
                    jsonObject = arr_papers.getJSONObject(i);
                    itemSearch = new ItemSearch();
                    itemSearch.setType(Transfers.getIdByEnum(Transfers.Video));
                    itemSearch.setId(Long.parseLong(jsonObject.optString("id")));
                    itemSearch.setTitle(jsonObject.optString("title"));
                    itemSearch.setImage(jsonObject.optString("image"));
                    itemSearch.setUrl(jsonObject.optString("url"));
                    listVideo.add(itemSearch);
                }
                listData.add(listVideo);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("SEARCH", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            if (item.innerError != 0) {
                listener.finishDownloadPage(item.innerErrorInfo, numPage, listData);
                return;
            }
            if (item.error != 0) {
                listener.finishDownloadPage(item.error_info, numPage, listData);
                return;
            }
            listener.finishDownloadPage(null, numPage, listData);
        }
    }

    public void setListenerToNull() {
        listener = null;
    }
}
