/*
 * Asks the server for a single discussion count and saves it to the private SharedPreferences file
 * "dop_params" under "count_disc", where other code can read it. The listener receives no data,
 * only a completion signal.
 */
package app.cre.ru.cre.internet.comments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.utilities.ApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscussionCount extends AsyncTask<Void, Void, Void> {

    private RequestListnerJust listnerJust;

    private ReturnTypeData itemResult;

    public GetDiscussionCount(RequestListnerJust listener) {
        listnerJust = listener;
    }

    protected Void doInBackground(Void... params) {
        Make make = new Make();
        itemResult = make.getJsonObject("GET", "http://app.example/api10/DiscussionCount", null, "DISC_COUNT ");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONObject jsonRootObject = itemResult.jsonObject.getJSONObject("data");
                SharedPreferences sharedPreferences = ApplicationContext.getAppContext().getSharedPreferences("dop_params", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();
                // A missing count is stored as 0 and overwrites any earlier value.
                e.putInt("count_disc", jsonRootObject.optInt("count"));
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so reads made after the callback see the new value.
                e.apply();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_INFO ", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listnerJust != null) {
            // The callback reports 0 with nulls on every path, including a failed request or
            // parse; in that case the stored count keeps its previous value.
            listnerJust.queryJustResult(0, null, null);
        }
    }

}
