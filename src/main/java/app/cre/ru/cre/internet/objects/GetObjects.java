/*
 * Fetches the filtered object list from the PlayersObjectList endpoint for a BaseListFragment. The
 * constructor copies the filter (city, two type ids, area range) out of an EventOneObject.
 * doInBackground then builds a query string holding only the set filters, runs the GET, and parses
 * each "data" entry into a summary ItemObjects. onPostExecute reports to finishDownloadPage with
 * an error text, or null on success, 0, and the list.
 */
package app.cre.ru.cre.internet.objects;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.eventbus.EventOneObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetObjects extends AsyncTask<Void, Void, ReturnTypeData> {


    private ReturnTypeData itemResult;
    public BaseListFragment listener;
    public ArrayList<ItemObjects> newsArrayList = new ArrayList<ItemObjects>();

    private String key = "";
    /**
     * -1 means no filter: the matching parameter is left out of the request, which also covers the
     * two area bounds below.
     */
    private long id_type1 = -1;
    private long id_type2 = -1;
    /**
     * null, not an empty string, is what leaves the city out of the request.
     */
    private String city = null;
    private int from = -1;
    private int to = -1;


    /**
     * The filter values are copied here, so later changes to the event do not reach a task already
     * created.
     */
    public GetObjects(BaseListFragment listener, EventOneObject event, String key) {
        this.listener = listener;
        this.key = key;

        city = event.getCity();
        id_type1 = event.getType1_id();
        id_type2 = event.getType2_id();
        from = event.getArea_from();
        to = event.getArea_to();

    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        Make make = new Make();
        // Each filter adds "&name=value" only when set. For example, type1 3, square_from 50,
        // everything else unset and an empty key give "&type1_id=3&square_from=50". The city and
        // key go through Uri.encode, so a space becomes %20, while the numbers are added as they
        // are.
        itemResult = make.getJsonObject("GET", "http://service.example/api10/PlayersObjectList",
                "" +
                        (id_type1 == -1 ? "" : "&type1_id=" + id_type1) +
                        (id_type2 == -1 ? "" : "&type2_id=" + id_type2) +
                        (city == null ? "" : "&city=" + Uri.encode(city)) +
                        (from == -1 ? "" : "&square_from=" + from) +
                        (to == -1 ? "" : "&square_to=" + to) +
                        (key.equals("") ? "" : "&key=" + Uri.encode(key)),
                "OBJECTS");


        if (itemResult.innerError == 0 && itemResult.error == 0) {

            JSONObject jsonObj = itemResult.jsonObject;

            try {

                JSONArray jsonArray = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject itemJSON = jsonArray.getJSONObject(i);

                    ItemObjects item = new ItemObjects();
                    // Parsing goes through optString, so ids sent as numbers or as strings both
                    // work.
                    item.setId(Long.parseLong(itemJSON.optString("id")));
                    item.setTitle(itemJSON.optString("title"));
                    item.setType2(itemJSON.optString("type2"));
                    item.setCity(itemJSON.optString("city"));
                    item.setPhoto(itemJSON.optString("photo"));

                    // A parse failure keeps the items added up to that point and still reports
                    // success.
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
            // innerError is checked before error; only the text is passed on, with null meaning
            // success.
            if (item.innerError != 0) {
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
