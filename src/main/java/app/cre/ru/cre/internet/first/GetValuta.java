/*
 * Fetches a list of entries from the currency endpoint, each holding name, value, text and
 * deviation. On success it stores them in the static CommonUtilities.arrayValuta for other code to
 * read. The listener gets only a status code and text. Parsing runs in doInBackground, and the
 * static field is replaced in onPostExecute on the UI thread.
 */
package app.cre.ru.cre.internet.first;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemValuta;
import app.cre.ru.cre.utilities.CommonUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetValuta extends AsyncTask<Void, Void, ReturnTypeData> {

    private RequestListnerJust listener;

    /**
     * Filled in doInBackground and read in onPostExecute; it is never passed to the listener
     * directly.
     */
    private ArrayList<ItemValuta> arrayList = new ArrayList<ItemValuta>();
    private ReturnTypeData itemResult;

    public GetValuta(RequestListnerJust listener) {
        this.listener = listener;
    }

    protected ReturnTypeData doInBackground(Void... params) {
        Make make = new Make();
        itemResult = make.getJsonObject("GET", "http://app.example/api10/currency", null, "GET_VALUTA");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray jsonArray = itemResult.jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemValuta itemValuta = new ItemValuta();
                    itemValuta.setName(jsonObject.optString("name"));
                    // All four fields are kept as strings, so a JSON number 92.5 becomes "92.5"
                    // and a missing key becomes "".
                    itemValuta.setValue(jsonObject.optString("value"));
                    itemValuta.setText(jsonObject.optString("text"));
                    itemValuta.setDeviation(jsonObject.optString("deviation"));
                    arrayList.add(itemValuta);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_VALUTA", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    protected void onPostExecute(ReturnTypeData result) {
        super.onPostExecute(result);
        if (listener != null) {
            // innerError is checked before error, so its code and text win when both are set.
            if (result.innerError != 0) {
                listener.queryJustResult(result.innerError, result.innerErrorInfo, "");
            } else if (result.error != 0) {
                listener.queryJustResult(result.error, result.error_info, "");
            } else {
                // Only a non-empty list replaces the shared one, so an empty reply keeps the
                // earlier values; a list cut short by a parse error still replaces it.
                if (arrayList.size() != 0) {
                    CommonUtilities.arrayValuta = arrayList;
                }
                listener.queryJustResult(0, "", "");
            }
        }
    }

    public void setListenerToNull(){
        listener = null;
    }

}
