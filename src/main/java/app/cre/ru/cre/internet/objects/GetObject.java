/*
 * Loads one object's full details by id from the PlayersObjectView endpoint and delivers them to a
 * RequestListenerJustObject. doInBackground runs the GET, and only when neither error code is set
 * does it copy the "data" object's fields into the single ItemObjects instance. onPostExecute, on
 * the UI thread, passes that instance to the listener with the first non-zero error code, or 0,
 * and the "OBJECT" tag. On failure the listener still gets an ItemObjects, with all fields left at
 * their defaults.
 */
package app.cre.ru.cre.internet.objects;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetObject extends AsyncTask<Void, Void, ReturnTypeData> {


    private ReturnTypeData itemResult;
    public RequestListenerJustObject listener;
    /**
     * Created up front so the listener never gets null, even when the request or the parse fails.
     */
    private ItemObjects itemObjects = new ItemObjects();

    private long id;
    /**
     * Kept by the constructor but never used in the request or the callback.
     */
    private String type;


    public GetObject(RequestListenerJustObject listener, long id, String type) {
        this.listener = listener;
        this.id = id;
        this.type = type;
    }


    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        Make make = new Make();
        // Only the id is sent; no key parameter is added for this request.
        itemResult = make.getJsonObject("GET", "http://service.example/api10/PlayersObjectView", "id=" + id, "OBJECT");


        if (itemResult.innerError == 0 && itemResult.error == 0) {

            JSONObject jsonObj = itemResult.jsonObject;

            try {

                // getJSONObject throws if "data" is missing, which skips all the setters below and
                // leaves itemObjects empty.
                JSONObject itemJSON = jsonObj.getJSONObject("data");
                // The opt getters return 0 or "" for missing keys, so absent fields become zero
                // ids and empty strings, not exceptions.
                itemObjects.setId(itemJSON.optLong("id"));
                itemObjects.setTitle(itemJSON.optString("title"));

                itemObjects.setType1Id(itemJSON.optLong("type1_id"));
                itemObjects.setType2(itemJSON.optString("type2"));
                itemObjects.setType2Id(itemJSON.optLong("type2_id"));

                itemObjects.setCity(itemJSON.optString("city"));

                itemObjects.setPhone(itemJSON.optString("phone"));
                itemObjects.setEmail(itemJSON.optString("email"));
                itemObjects.setSite(itemJSON.optString("site"));
                itemObjects.setAdditionalInfo(itemJSON.optString("dop_info"));

                itemObjects.setPhoto(itemJSON.optString("photo"));
                itemObjects.setPhoto2(itemJSON.optString("photo2"));
                itemObjects.setPhoto3(itemJSON.optString("photo3"));
                itemObjects.setPhoto4(itemJSON.optString("photo4"));
                itemObjects.setPhoto5(itemJSON.optString("photo5"));


                // When "attrs" is absent or not an object, setAttrsMap is not called and the item
                // keeps its default map.
                if (itemJSON.optJSONObject("attrs") != null) {
                    itemObjects.setAttrsMap(Utils.convertJsonObjectToMap(itemJSON.optJSONObject("attrs")));
                }

                // A missing or other is_owner value gives optInt 0, so isMy is true only when the
                // server sends exactly 1.
                itemObjects.isMy = itemJSON.optInt("is_owner") == 1;


            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("OBJECT", "ошибка парсинга");
            }
        }


        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            // innerError takes priority over error; on success the message passed is an empty
            // string.
            if (item.innerError != 0) {
                listener.queryJustResultObj(item.innerError, item.innerErrorInfo, itemObjects, "OBJECT");
            } else if (item.error != 0) {
                listener.queryJustResultObj(item.error, item.error_info, itemObjects, "OBJECT");
            } else {
                listener.queryJustResultObj(0, "", itemObjects, "OBJECT");
            }
        }

    }

    public void setListenerToNull() {
        listener = null;
    }


}
