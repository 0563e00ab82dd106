/*
 * Fetches the player-person list from PlayersPersonList on a background thread. Each entry of the
 * data array is parsed into ItemGamersPeople, the list is sorted, and it is passed to the
 * BaseListFragment on the main thread. newsArrayList carries the items between doInBackground and
 * onPostExecute.
 */
package app.cre.ru.cre.internet.gamers;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.sorting.Sort;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListGamersPeople extends AsyncTask<Void, Void, ReturnTypeData> {

    public ArrayList<ItemGamersPeople> newsArrayList =new ArrayList<>();
    public BaseListFragment listener;
    private String m_params = null;
    private String key = "";
    private ReturnTypeData itemResult;

    public GetListGamersPeople(BaseListFragment listener, String params, String key) {
        this.listener = listener;
        this.m_params = params;
        this.key = key;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        // The key parameter is always appended, even when empty. For example, params "page=2" with
        // key "" give "page=2&key=".
        itemResult = new Make().getJsonObject("GET", "http://backend.example/api10/PlayersPersonList", m_params + "&key=" + Uri.encode(key),"GAMERS_PEOPLE");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray jArray = itemResult.jsonObject.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jItem = jArray.getJSONObject(i);
                    ItemGamersPeople itemPeople = new ItemGamersPeople();

                    // As in the company list, a missing or non-numeric id throws
                    // NumberFormatException rather than JSONException.
                    itemPeople.id = Long.parseLong(jItem.optString("id"));
                    itemPeople.fio = jItem.optString("fio");
                    itemPeople.company = jItem.optString("company");
                    itemPeople.sex = jItem.optString("sex");
                    itemPeople.post = jItem.optString("post");
                    itemPeople.email = jItem.optString("email");
                    itemPeople.phone = jItem.optString("phone");
                    itemPeople.setPhoto(jItem.optString("photo"));

                    newsArrayList.add(itemPeople);
                }
            } catch (JSONException e) {
                // Items parsed before the failing element stay in the list and are still
                // delivered.
                e.printStackTrace();
                Log.e("GAMERS_PEOPLE", "ошибка парсинга");
            }

        }
        // Runs even after a failed request, sorting an empty list.
        newsArrayList = Sort.sortListPeople(newsArrayList);
        return itemResult;
    }

    protected void onPostExecute(ReturnTypeData item){
        super.onPostExecute(item);
        if (listener != null){
            // innerError takes precedence over error. Success sends a null message and page
            // argument 0.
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
        // Clearing the listener only drops the callback; the background request is not cancelled.
        this.listener = null;
    }
}
