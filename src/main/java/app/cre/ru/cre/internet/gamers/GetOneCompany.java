/*
 * Loads a single player company by id from PlayersCompanyView and returns it to a
 * RequestListenerJustObject. doInBackground fills the itemGamersCompany field from the response's
 * data object. onPostExecute reports a status code, a message and that object. The object is
 * passed even after a failure, when it holds its default values.
 */
package app.cre.ru.cre.internet.gamers;

import android.os.AsyncTask;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemGamersCompany;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneCompany extends AsyncTask<Void, Void, ReturnTypeData> {

    private ItemGamersCompany itemGamersCompany = new ItemGamersCompany();
    private ReturnTypeData response;
    private RequestListenerJustObject listener;
    private long idCompany;

    public GetOneCompany(RequestListenerJustObject listener, long id_company) {
        this.listener = listener;
        this.idCompany = id_company;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        // The id is sent as a single parameter; for example, 42 becomes "id=42".
        response = new Make().getJsonObject("GET", "http://backend.example/api10/PlayersCompanyView", "id=" + idCompany, "ONE_GAMERS_COMPANY");
        if (response.innerError == 0 && response.error == 0) {
            try {
                JSONObject jCompany = response.jsonObject.getJSONObject("data");
                itemGamersCompany.id = jCompany.optLong("id");
                itemGamersCompany.title = jCompany.optString("title");
                itemGamersCompany.city =  jCompany.optString("city");
                // id is read again with getInt, which replaces the optLong value. getInt throws
                // when id, activity_id or city_id is absent or not numeric, which skips every
                // later field and leaves it at its default.
                itemGamersCompany.id = jCompany.getInt("id");
                itemGamersCompany.activity_id = jCompany.getInt("activity_id");
                itemGamersCompany.city_id = jCompany.getInt("city_id");
                itemGamersCompany.logo = jCompany.optString("logo");
                itemGamersCompany.activity =  jCompany.optString("activity");
                itemGamersCompany.phone = jCompany.optString("phone");
                itemGamersCompany.site = jCompany.optString("site");
                itemGamersCompany.descr = jCompany.optString("descr");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return response;
    }

    @Override
    protected void onPostExecute(ReturnTypeData itemReturnTypeData) {
        super.onPostExecute(itemReturnTypeData);
        if (listener != null){
            // The checks read the response field, which is the same object doInBackground
            // returned. innerError takes precedence. Success passes code 0 and an empty message,
            // and the result is tagged ONE_GAMERS_PEOPLE.
            if (response.innerError != 0) {
                listener.queryJustResultObj(response.innerError, response.innerErrorInfo, itemGamersCompany, "ONE_GAMERS_PEOPLE");
            } else if (response.error != 0) {
                listener.queryJustResultObj(response.error, response.error_info, itemGamersCompany, "ONE_GAMERS_PEOPLE");
            } else {
                listener.queryJustResultObj(0, "", itemGamersCompany, "ONE_GAMERS_PEOPLE");
            }
        }
    }


    public void setListenerToNull(){
        // Only the callback is dropped; a running request still finishes.
        this.listener = null;
    }
}
