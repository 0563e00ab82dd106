/*
 * Fetches one static text page by alias and takes the first element of the response's "data"
 * array. Its text, image and title are copied into a single ItemTextPages, which the listener
 * receives on both success and error. The tag string "GET_PAGES " has a trailing space and is used
 * for both the request and the callback.
 */
package app.cre.ru.cre.internet;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemTextPages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//GET_PAGES - страницы
public class GetTextPages extends AsyncTask<Void, Void, ReturnTypeData> {

    public ItemTextPages itemTextPages = new ItemTextPages();
    public RequestListenerJustObject listener;
    private String type;
    private ReturnTypeData itemResult;

    public GetTextPages(RequestListenerJustObject listener, String type) {
        this.listener = listener;
        this.type = type;
    }

    protected ReturnTypeData doInBackground(Void... urls) {
        itemResult = new Make().getJsonObject("GET", "http://api.example/api10/pageView", "alias=" + type, "GET_PAGES ");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray obj = itemResult.jsonObject.getJSONArray("data");
                // Only index 0 is read and any further elements are ignored. An empty array throws
                // here and leaves the item's fields at their defaults.
                JSONObject object = obj.getJSONObject(0);
                itemTextPages.text = object.optString("text");
                itemTextPages.image = object.optString("image");
                if (itemTextPages.image != null && !itemTextPages.image.isEmpty() && !itemTextPages.image.startsWith("http://")
                        && !itemTextPages.image.startsWith("https://")) {
                    itemTextPages.image = "http://" + itemTextPages.image;
                }
                itemTextPages.title = object.optString("title");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_PAGES ", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            if (item.innerError != 0) {
                listener.queryJustResultObj(item.innerError, item.innerErrorInfo, itemTextPages, "GET_PAGES ");
                return;
            }
            if (item.error != 0) {
                listener.queryJustResultObj(item.error, item.error_info, itemTextPages, "GET_PAGES ");
                return;
            }
            // Success passes a null message rather than any text from the server.
            listener.queryJustResultObj(0, null, itemTextPages, "GET_PAGES ");
        }
    }

    public void setListenerToNull() {
        listener = null;
    }
}
