/*
 * Loads one page of comments for an item and flattens the two-level thread into one list, with
 * each top-level comment followed directly by its replies. doInBackground fetches and parses on a
 * worker thread into newsArrayList. onPostExecute passes that list, the page number and an error
 * text or null to the fragment's finishDownloadPage. The returned ReturnTypeData only decides
 * which error text is sent.
 */
package app.cre.ru.cre.internet.comments;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemComment;
import app.cre.ru.cre.screens.download_base.BaseListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListComments extends AsyncTask<Void, Void, ReturnTypeData> {

    public BaseListFragment listener;
    private int numPage;

    /**
     * Holds the id_item value, which is inserted into the query as given, with no encoding.
     */
    private String m_params = "";
    private ReturnTypeData itemResult;
    public ArrayList<ItemComment> newsArrayList = new ArrayList<ItemComment>();

    public GetListComments(BaseListFragment listener, int numPage, String params) {
        this.numPage = numPage;
        this.listener = listener;
        m_params = params;
    }

    protected ReturnTypeData doInBackground(Void... params) {
        Make make = new Make();
        // With params "15" and page 2, the query is "id_item=15&page=2".
        itemResult = make.getJsonObject("GET", "http://app.example/api10/CommentList", "id_item=" + m_params + "&page=" + numPage, "GET_COMMENTS ");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray jsonArray = itemResult.jsonObject.getJSONArray("data");
                // the first page starts with an empty placeholder item
                if (numPage == 0) {
                    // Added only after "data" is found, so a malformed reply on page 0 gives an
                    // empty list without the placeholder.
                    newsArrayList.add(new ItemComment());
                }
                // Page 0 with comment A (two replies) and comment B (none) yields [placeholder, A,
                // A1, A2, B], five entries.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonRootObject = jsonArray.getJSONObject(i);
                    ItemComment itemComment = new ItemComment();
                    // The id is read as a string and then parsed, so "42" and 42 in the JSON both
                    // become 42L.
                    itemComment.id = Long.parseLong(jsonRootObject.optString("id"));
                    itemComment.id_user = jsonRootObject.optLong("id_user");
                    itemComment.title = URLDecoder.decode(jsonRootObject.optString("fio"), "UTF-8");
                    itemComment.image = jsonRootObject.optString("photo");
                    itemComment.date = jsonRootObject.optLong("c_time");
                    itemComment.text = URLDecoder.decode(jsonRootObject.optString("text"), "UTF-8");
                    itemComment.isMy = jsonRootObject.optInt("is_owner") != 0;
                    newsArrayList.add(itemComment);
                    // optJSONArray returns null when childs is absent or is not an array, so such
                    // comments simply get no replies.
                    JSONArray jsonChilds = jsonRootObject.optJSONArray("childs");
                    if (jsonChilds != null) {
                        for (int j = 0; j < jsonChilds.length(); j++) {
                            JSONObject jsonChild = jsonChilds.getJSONObject(j);
                            ItemComment itemChilds = new ItemComment();
                            itemChilds.id = Long.parseLong(jsonChild.optString("id"));
                            itemChilds.id_user = jsonChild.optLong("id_user");
                            // Replies take id_parent from the enclosing comment, not from the
                            // reply's own JSON.
                            itemChilds.id_parent = itemComment.id;
                            itemChilds.title = URLDecoder.decode(jsonChild.optString("fio"), "UTF-8");
                            itemChilds.image = jsonChild.optString("photo");
                            itemChilds.date = jsonChild.optLong("c_time");
                            itemChilds.text = URLDecoder.decode(jsonChild.optString("text"), "UTF-8");
                            itemChilds.isMy = jsonChild.optInt("is_owner") != 0;
                            newsArrayList.add(itemChilds);
                        }
                    }
                }

            } catch (JSONException e) {
                // A parse error stops the loop, but the entries added so far, including the
                // placeholder, are still delivered.
                e.printStackTrace();
                Log.e("GET_COMMENTS ", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("GET_COMMENTS ", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    protected void onPostExecute(ReturnTypeData result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result.innerError != 0) {
                // innerError takes precedence over error; both failure paths still pass
                // newsArrayList, which is empty there because parsing was skipped.
                listener.finishDownloadPage(result.innerErrorInfo, numPage, newsArrayList);
            } else if (result.error != 0) {
                listener.finishDownloadPage(result.error_info, numPage, newsArrayList);
            } else {
                listener.finishDownloadPage(null, numPage, newsArrayList);
            }
        }
    }

    public void setListenerToNull(){
        listener = null;
    }
}
