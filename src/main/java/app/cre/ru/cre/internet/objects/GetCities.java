/*
 * Fetches the list of cities from the PlayersCityList endpoint on a worker thread and hands it to
 * a RequestListenerJustCities on the UI thread. doInBackground performs the GET through Make,
 * turns each entry of the response's "data" array into an ItemCity in cityList, and returns the
 * raw ReturnTypeData. onPostExecute then reports the first error code it finds, or 0, together
 * with cityList and the "CITIES" tag.
 */
package app.cre.ru.cre.internet.objects;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustCities;
import app.cre.ru.cre.items.ItemCity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCities extends AsyncTask<Void, Void, ReturnTypeData> {


    /**
     * Response from Make, kept so the background step can check its error codes before parsing.
     */
    private ReturnTypeData itemResult;
    public RequestListenerJustCities listener;
    /**
     * Filled only in doInBackground and read in onPostExecute; it is empty whenever the request
     * failed.
     */
    public List<ItemCity> cityList = new ArrayList<ItemCity>();

    private String m_params = "";
    private String key = "";


    public GetCities(RequestListenerJustCities listener) {
        this.listener = listener;
    }


    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        Make make = new Make();
        // With both fields left empty the parameter string is just "&key=".
        itemResult = make.getJsonObject("GET", "http://service.example/api10/PlayersCityList", m_params + "&key=" + key, "CITIES");


        if (itemResult.innerError == 0 && itemResult.error == 0) {
            JSONObject jsonObj = itemResult.jsonObject;

            try {
                JSONArray jsonArray = jsonObj.getJSONArray("data");

                // If an element fails to parse, the loop stops, the cities added so far stay in
                // the list, and the error codes stay 0, so the listener still sees success.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJSON = jsonArray.getJSONObject(i);

                    ItemCity itemCity = new ItemCity();
                    itemCity.setId(itemJSON.optLong("id"));
                    itemCity.setTitle(itemJSON.optString("title"));

                    cityList.add(itemCity);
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
            // innerError is checked before error, so when both are set only innerError and its
            // text reach the listener.
            if (item.innerError != 0) {
                listener.queryJustResultCities(item.innerError, item.innerErrorInfo, cityList, "CITIES");
            } else if (item.error != 0) {
                listener.queryJustResultCities(item.error, item.error_info, cityList, "CITIES");
            } else {
                listener.queryJustResultCities(0, "", cityList, "CITIES");
            }
        }

    }

    /**
     * Once this is called, onPostExecute drops the result, so a screen that has gone away gets no
     * callback.
     */
    public void setListenerToNull() {
        listener = null;
    }


}
