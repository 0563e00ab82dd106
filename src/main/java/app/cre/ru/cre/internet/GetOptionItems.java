/*
 * Fetches the app settings in one GET request with no parameters and assembles them into a single
 * ItemOption. It holds the list of social links, the Android app URL, a phone number and the
 * advert flag. The listener gets either the error text and null, or null and the filled
 * ItemOption.
 */
package app.cre.ru.cre.internet;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemOption;
import app.cre.ru.cre.items.ItemSocial;
import app.cre.ru.cre.listeners.DownloadOptionsListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOptionItems extends AsyncTask<Void, Void, ReturnTypeData> {

    private final String TAG = "GetOptItems";
    public ItemOption itemOption = new ItemOption();
    public DownloadOptionsListener listener;
    ReturnTypeData itemResult;

    public GetOptionItems(DownloadOptionsListener listener) {
        this.listener = listener;
    }

    protected ReturnTypeData doInBackground(Void... urls) {
        // The list is created here, before the request, so it exists even when the request fails
        // or parsing stops early.
        itemOption.socialArrayList = new ArrayList<>();
        itemResult = new Make().getJsonObject("GET", "http://api.example/api10/settings", null, "GET_OPTIONS_ITEMS");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONObject obj = itemResult.jsonObject.getJSONObject("data");
                JSONArray arr = obj.getJSONArray("social");
                JSONObject json;
                for (int i = 0; i < arr.length(); i++) {
                    json = arr.getJSONObject(i);
                    ItemSocial itemSocial = new ItemSocial();
                    itemSocial.setTitle(json.optString("title"));
                    itemSocial.setUrl(json.optString("url"));
                    itemSocial.setImage(json.optString("image"));
                    itemOption.socialArrayList.add(itemSocial);
                }
                // getJSONObject throws if "app_url" is missing, which skips the phone number and
                // advert flag. The social items parsed above stay in the list, and because the
                // exception is only logged, onPostExecute still reports success.
                itemOption.setAppUrl(obj.getJSONObject("app_url").optString("android"));
                itemOption.setNumberPhone(obj.optString("number_phone"));
                itemOption.setAdvert_on(obj.optInt("advert_on"));

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_OPTIONS_ITEMS", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            // On a request error the option object is withheld and null is passed instead;
            // innerError is checked before error.
            if (item.innerError != 0) {
                listener.finishDownload(item.innerErrorInfo, null);
                return;
            }
            if (item.error != 0) {
                listener.finishDownload(item.error_info, null);
                return;
            }
            listener.finishDownload(null, itemOption);
        }
    }

    public void setListenerToNull() {
        listener = null;
    }
}
