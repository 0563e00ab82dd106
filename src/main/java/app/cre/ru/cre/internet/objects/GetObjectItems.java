/*
 * Downloads one page of object summaries from the PlayersObjectItems endpoint using a query string
 * supplied by the caller, for a BaseListFragment. doInBackground runs the GET with the given
 * params plus the key, then builds a light ItemObjects for each "data" entry (id, title, type2,
 * city, photo) in newsArrayList. onPostExecute reports to finishDownloadPage with an error text,
 * or null on success, a fixed 0, and the list.
 */
package app.cre.ru.cre.internet.objects;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.screens.download_base.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetObjectItems extends AsyncTask<Void, Void, ReturnTypeData> {


    private ReturnTypeData itemResult;
    public BaseListFragment listener;
    public ArrayList<ItemObjects> newsArrayList = new ArrayList<ItemObjects>();


    /**
     * Put into the URL as given, so the caller supplies it already encoded; if it were null the
     * request would start with the text "null".
     */
    private String m_params = null;
    private String key = "";


    public GetObjectItems(BaseListFragment listener, String params, String key) {
        this.listener = listener;
        m_params = params;
        this.key = key;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        Make make = new Make();
        // For params "type1_id=2" and key "k", the string sent is "type1_id=2&key=k".
        itemResult = make.getJsonObject("GET", "http://service.example/api10/PlayersObjectItems", m_params + "&key=" + key, "OBJECT_ITEMS");


        if (itemResult.innerError == 0 && itemResult.error == 0) {

            JSONObject jsonObj = itemResult.jsonObject;

            try {

                JSONArray jsonArray = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject itemJSON = jsonArray.getJSONObject(i);

                    ItemObjects item = new ItemObjects();
                    // The id is read as a string and then parsed, so a numeric id in the JSON also
                    // works, because optString turns it into text.
                    item.setId(Long.parseLong(itemJSON.optString("id")));
                    item.setTitle(itemJSON.optString("title"));
                    item.setType2(itemJSON.optString("type2"));
                    item.setCity(itemJSON.optString("city"));
                    item.setPhoto(itemJSON.optString("photo"));

                    // If parsing fails partway, the items added before the failure are still
                    // delivered with a null error text.
                    newsArrayList.add(item);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("OBJECTS", "ошибка парсинга");
            }
        }


        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            if (item.innerError != 0) {
                // Only the error text goes to the fragment, not the code; a null first argument
                // means success.
                listener.finishDownloadPage(item.innerErrorInfo, 0, newsArrayList);
            } else if (item.error != 0) {
                listener.finishDownloadPage(item.error_info, 0, newsArrayList);
            } else {
                listener.finishDownloadPage(null, 0, newsArrayList);
            }
        }

    }

    public void setListenerToNull() {
        listener = null;
    }


}
