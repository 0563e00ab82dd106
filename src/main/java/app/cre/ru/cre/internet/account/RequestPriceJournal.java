/*
 * Fetches subscription text and two price values on a background thread into one ItemPriceJournal,
 * then reports through the shared RequestListenerJustObject callback. The listener receives the
 * error code and text, or 0 and null on success. It always gets the same item object, which stays
 * empty if the request or parsing failed. The tag string passed last identifies this request to
 * the listener.
 */
package app.cre.ru.cre.internet.account;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemPriceJournal;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPriceJournal extends AsyncTask<Void, Void, ReturnTypeData>
{
    private ReturnTypeData itemResult;
    public RequestListenerJustObject listener;
    /**
     * Created with the task so the listener never receives null, even on failure.
     */
    private ItemPriceJournal itemPriceJournal =new ItemPriceJournal();


    public RequestPriceJournal(RequestListenerJustObject listener) {

        this.listener=listener;
    }



    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        Make make=new Make();

        itemResult=make.getJsonObject("GET", "http://service.example/api10/SubscribeData", null, "GET_PRICE_JOURNAL ");

        if (itemResult.innerError == 0 && itemResult.error == 0)
        {
            try
            {

                JSONObject jsonObject = itemResult.jsonObject.getJSONObject("data");

                // Prices are kept as the strings sent by the server, and no number parsing happens
                // here.
                itemPriceJournal.subs_text=jsonObject.optString("subs_text");
                itemPriceJournal.subs_price6=jsonObject.optString("subs_price6");
                itemPriceJournal.subs_price12=jsonObject.optString("subs_price12");

            } catch (JSONException e) {
                // A missing data object leaves the item empty, while the listener still sees code
                // 0.
                e.printStackTrace();
                Log.e("GET_PRICE_JOURNAL ", "ошибка парсинга");
            }
        }

        return itemResult;

    }

    protected void onPostExecute(ReturnTypeData item)
    {
        super.onPostExecute(item);

        if (listener != null)
        {
            // innerError is checked before error, and the same tag accompanies every outcome.
            if (item.innerError != 0)
                listener.queryJustResultObj( item.innerError, item.innerErrorInfo, itemPriceJournal,"GET_PRICE_JOURNAL ");
            else if (item.error != 0)
                listener.queryJustResultObj( item.error, item.error_info, itemPriceJournal,"GET_PRICE_JOURNAL ");
            else
                listener.queryJustResultObj(0, null, itemPriceJournal,"GET_PRICE_JOURNAL ");
        }

    }
    public void setListenerToNull(){
        listener=null;
    }


}
