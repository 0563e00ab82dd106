/*
 * Sends one add-to-favorites or remove-from-favorites request for an item id on a background
 * thread and reports the outcome to a single listener on the main thread. doInBackground picks the
 * endpoint from the request type and keeps the server's "message" text when the response carries
 * no error. onPostExecute then forwards either an error code with its text, or zero with that
 * message.
 */
package app.cre.ru.cre.internet;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToFavorites extends AsyncTask<Void, Void, ReturnTypeData> {

    public enum TypeFavoritesRequest {ADD, DELETE}

    private String data;
    /**
     * Public and nullable; once setListenerToNull clears it, onPostExecute delivers nothing.
     */
    public RequestListenerJustObject listener;
    private String message;
    private ReturnTypeData itemResult;
    private TypeFavoritesRequest type;

    public AddToFavorites(RequestListenerJustObject listener, TypeFavoritesRequest type, String data) {
        this.listener = listener;
        this.data = data;
        this.type = type;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        if (type == TypeFavoritesRequest.ADD) {
            // The id is sent as the parameter id_item, so data "42" gives the parameter string
            // id_item=42.
            itemResult = new Make().getJsonObject("POST", "http://api.example/api10/FavouriteAdd", "id_item=" + data, "ADD_FAVORITES");
        } else {
            itemResult = new Make().getJsonObject("POST", "http://api.example/api10/FavouriteDelete", "id_item=" + data, "DELETE_FAVORITES");
        }
        // Both error fields must be zero before parsing. A parse failure is only logged, which
        // leaves message null while the result still reads as success.
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONObject obj = itemResult.jsonObject.getJSONObject("data");
                message = obj.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ADD_FAVORITES", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            // innerError is checked before error, so when both are set the listener sees
            // innerError. The tag ADD_FAVORITES is passed for both ADD and DELETE requests.
            if (item.innerError != 0) {
                listener.queryJustResultObj(item.innerError, item.innerErrorInfo, data, "ADD_FAVORITES");
                return;
            }
            if (item.error != 0) {
                listener.queryJustResultObj(item.error, item.error_info, data, "ADD_FAVORITES");
                return;
            }
            listener.queryJustResultObj(0, message, data, "ADD_FAVORITES");
        }
    }

    public void setListenerToNull() {
        listener = null;
    }

}
