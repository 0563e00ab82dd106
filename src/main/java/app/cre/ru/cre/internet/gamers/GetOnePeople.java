/*
 * Loads one person's profile in the background and delivers it to a RequestListenerJustObject. The
 * type string chooses the endpoint: UserView for "people_comments", PlayersPersonView for anything
 * else. Both responses are parsed the same way into itemAccountData. onPostExecute passes that
 * object together with the status code and message.
 */
package app.cre.ru.cre.internet.gamers;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemGamersPeople;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOnePeople extends AsyncTask<Void, Void, ReturnTypeData> {

    public RequestListenerJustObject listener;
    private ItemGamersPeople itemAccountData = new ItemGamersPeople();
    private ReturnTypeData itemResult;
    private long id_people;
    private String type;

    public GetOnePeople(RequestListenerJustObject listener, long id_people, String type) {
        this.listener = listener;
        this.id_people = id_people;
        this.type = type;
    }

    /**
     * type must be non-null, since equals is called on it.
     */
    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        // comment authors are loaded as users, everyone else as players
        if (type.equals("people_comments")){
            itemResult = new Make().getJsonObject("GET", "http://backend.example/api10/UserView", "id=" + id_people, "USER_VIEW");
        } else {
            itemResult = new Make().getJsonObject("GET", "http://backend.example/api10/PlayersPersonView", "id=" + id_people, "ONE_GAMERS_PEOPLE");
        }

        // Fields are filled only when both innerError and error are zero; otherwise the listener
        // gets an object with default values.
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                // Only this getJSONObject call can throw here, when data is missing or not an
                // object. In that case every field keeps its default.
                JSONObject jPerson = itemResult.jsonObject.getJSONObject("data");

                itemAccountData.id = jPerson.optLong("id");
                // fio, company, activity_names and post are percent-decoded with Uri.decode; the
                // other strings are used as received.
                itemAccountData.fio = Uri.decode(jPerson.optString("fio"));
                itemAccountData.year = jPerson.optString("year");
                itemAccountData.sex = jPerson.optString("sex");
                itemAccountData.company = Uri.decode(jPerson.optString("company"));
                itemAccountData.actualCompany = jPerson.optInt("actual_company");
                itemAccountData.activityNames = Uri.decode(jPerson.optString("activity_names"));
                itemAccountData.post = Uri.decode(jPerson.optString("post"));
                itemAccountData.email = jPerson.optString("email");
                itemAccountData.phone = jPerson.optString("phone");
                itemAccountData.setPhoto(jPerson.optString("photo"));
                // isMy is true only when is_owner is exactly 1. A missing field gives optInt's 0,
                // so it is false.
                itemAccountData.isMy = jPerson.optInt("is_owner") == 1;
                itemAccountData.descr = jPerson.optString("descr");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ONE_GAMERS_PEOPLE", "ошибка парсинга");
            }

        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null){
            // Whichever endpoint was used, the result is tagged ONE_GAMERS_PEOPLE. innerError
            // takes precedence over error, and success passes 0 with an empty message.
            if (item.innerError != 0) {
                listener.queryJustResultObj(item.innerError, item.innerErrorInfo, itemAccountData, "ONE_GAMERS_PEOPLE");
            } else if (item.error != 0) {
                listener.queryJustResultObj(item.error, item.error_info, itemAccountData, "ONE_GAMERS_PEOPLE");
            } else {
                listener.queryJustResultObj(0, "", itemAccountData, "ONE_GAMERS_PEOPLE");
            }
        }
    }


    public void setListenerToNull(){
        // Only suppresses delivery; the request already running continues.
        this.listener = null;
    }
}
