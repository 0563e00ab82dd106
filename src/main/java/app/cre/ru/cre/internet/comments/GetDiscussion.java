/*
 * Fetches one page of a discussion list and turns each entry into an ItemDiscussion, collected in
 * arrayList. doInBackground performs the request and parsing on a worker thread. onPostExecute
 * then hands the list, the page number and an error text or null to the fragment's
 * finishDownloadPage. The list is delivered on every path, and it is empty when the request
 * failed.
 */
package app.cre.ru.cre.internet.comments;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemDiscussion;
import app.cre.ru.cre.screens.download_base.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscussion extends AsyncTask<Void, Void, ReturnTypeData> {

    public BaseListFragment listener;
    private int page;

    private ReturnTypeData itemResult;
    /**
     * Public and filled only by doInBackground, so it should be read after the task has finished.
     */
    public ArrayList<ItemDiscussion> arrayList = new ArrayList<ItemDiscussion>();

    public GetDiscussion(BaseListFragment listener, int numPage) {
        page = numPage;
        this.listener = listener;
    }

    protected ReturnTypeData doInBackground(Void... params) {
        Make make = new Make();
        // The page number is the only query parameter, so page 3 gives "page=3".
        itemResult = make.getJsonObject("GET", "http://app.example/api10/DiscussionList", "page=" + page, "GET_DISCUSSION");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray jsonArray = itemResult.jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element wraps the fields in "item" and keeps the reply count
                    // beside it; getJSONObject and getInt throw if either is missing, which ends
                    // the loop while keeping the entries already added.
                    JSONObject jsonRootObject = jsonArray.getJSONObject(i).getJSONObject("item");
                    ItemDiscussion itemDiscussion = new ItemDiscussion();
                    itemDiscussion.id = jsonRootObject.optLong("id");
                    itemDiscussion.title = jsonRootObject.optString("title");
                    // obj_type goes through setType rather than a plain field, and becomes 0 when
                    // absent.
                    itemDiscussion.setType(jsonRootObject.optInt("obj_type"));
                    itemDiscussion.announcement = jsonRootObject.optString("announcement");
                    itemDiscussion.date = jsonRootObject.optString("date");
                    itemDiscussion.image = jsonRootObject.optString("image");
                    // all_count comes from the item's comment_count, while count comes from the
                    // outer array element.
                    itemDiscussion.all_count = jsonRootObject.optInt("comment_count");
                    itemDiscussion.count = jsonArray.getJSONObject(i).getInt("count");
                    arrayList.add(itemDiscussion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_DISCUSSION", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    protected void onPostExecute(ReturnTypeData result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Error text precedence is innerErrorInfo, then error_info, otherwise null for
            // success; page is echoed back so the fragment can place the result.
            if (result.innerError != 0) {
                listener.finishDownloadPage(result.innerErrorInfo, page, arrayList);
            } else if (result.error != 0) {
                listener.finishDownloadPage(result.error_info, page, arrayList);
            } else {
                listener.finishDownloadPage(null, page, arrayList);
            }
        }
    }

    /**
     * Detaches the fragment so a finished task makes no callback.
     */
    public void setListenerToNull(){
        listener = null;
    }
}
