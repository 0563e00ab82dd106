/*
 * Loads one page of player companies from PlayersCompanyList in the background and hands the
 * sorted list to a BaseListFragment. doInBackground builds the query, fills newsArrayList from the
 * response's data array and sorts it. onPostExecute then reports the outcome on the main thread.
 * newsArrayList carries the items between the two steps, and setListenerToNull stops delivery.
 */
package app.cre.ru.cre.internet.gamers;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemGamersCompany;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.sorting.Sort;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListGamersCompany extends AsyncTask<Void, Void, ReturnTypeData> {

    public ArrayList<ItemGamersCompany> newsArrayList =new ArrayList<>();
    public BaseListFragment listener;
    private String m_params = null;
    private int id_activity, id_city;
    private String key;
    private ReturnTypeData itemResult;

    public GetListGamersCompany(BaseListFragment listener, String params, int id_activity, int id_city, String key) {
        this.listener = listener;
        this.m_params = params;
        this.id_activity = id_activity;
        this.id_city = id_city;
        this.key = key;
    }

    /**
     * Query example: params "page=1", id_activity 3, id_city -1 and key "a b" give
     * "page=1&id_activity=3&key=a%20b". key must be non-null because equals is called on it.
     */
    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        // -1 and an empty key mean "no filter"
        itemResult = new Make().getJsonObject("GET", "http://backend.example/api10/PlayersCompanyList", m_params + (id_activity == -1?"":"&id_activity="+ id_activity) + (id_city == -1?"":"&id_city="+ id_city) + (key.equals("")?"":"&key="+ Uri.encode(key)),"GAMERS_COMPANY");
        // Items are parsed only when both innerError and error are zero; otherwise the list stays
        // empty.
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray jArray = itemResult.jsonObject.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jItem = jArray.getJSONObject(i);
                    ItemGamersCompany itemCompany = new ItemGamersCompany();

                    // Each id must be a numeric string. A missing id gives optString's empty
                    // string, and parseLong rejects it with NumberFormatException, which the
                    // JSONException handler does not catch.
                    itemCompany.id = Long.parseLong(jItem.optString("id"));
                    itemCompany.title = jItem.optString("title");
                    itemCompany.city = jItem.optString("city");
                    itemCompany.logo = jItem.optString("logo");
                    itemCompany.city_id = jItem.optInt("city_id");
                    itemCompany.activity_id = jItem.optInt("activity_id");
                    itemCompany.activity = jItem.optString("activity");


                    newsArrayList.add(itemCompany);
                }
            } catch (JSONException e) {
                // A bad element ends the loop, but items already added remain, so a partial page
                // is still sorted and delivered.
                e.printStackTrace();
                Log.e("GAMERS_COMPANY", "ошибка парсинга");
            }

        }
        // Sorting runs on every path; after a failure it gets the empty list.
        newsArrayList = Sort.sortListCompany(newsArrayList);
        return itemResult;
    }

    protected void onPostExecute(ReturnTypeData item){
        super.onPostExecute(item);
        if (listener != null){
            // innerError is checked before error, so its message wins when both are set. Success
            // passes a null message. The second argument is always 0.
            if (item.innerError != 0) {
                listener.finishDownloadPage(item.innerErrorInfo, 0, newsArrayList);
            } else if (item.error != 0) {
                listener.finishDownloadPage(item.error_info, 0, newsArrayList);
            } else {
                listener.finishDownloadPage(null, 0, newsArrayList);
            }
        }
    }


    public void setListenerToNull(){
        // Only suppresses the callback; a request already running still completes.
        this.listener = null;
    }
}
