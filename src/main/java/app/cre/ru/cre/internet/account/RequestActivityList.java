/*
 * Fetches the user's activity list from the service on a background thread, turns each element of
 * the response's data array into an item with an id and name, and hands the list to a list
 * fragment. doInBackground runs the request and fills arrayList. onPostExecute then reports on the
 * UI thread with the first error text found, or null on success, together with whatever was
 * parsed. Calling setListenerToNull before the task finishes suppresses that report.
 */
package app.cre.ru.cre.internet.account;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemActivityList;
import app.cre.ru.cre.screens.download_base.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivityList extends AsyncTask<Void, Void, ReturnTypeData>
{
    private ReturnTypeData itemResult;
    public BaseListFragment listener;
    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    public ArrayList<ItemActivityList> arrayList=new ArrayList<>();




    public RequestActivityList(BaseListFragment listener) {

        this.listener=listener;
    }



    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        Make make=new Make();

        itemResult=make.getJsonObject("GET", "http://service.example/api10/UserActivityList", null, "GET_ACTIVITY_LIST");

        // Parsing runs only when both innerError and the server's error are zero.
        if (itemResult.innerError == 0 && itemResult.error == 0)
        {
            try
            {

                JSONArray jsonArray = itemResult.jsonObject.getJSONArray("data");


                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    ItemActivityList itemActivity = new ItemActivityList();
                    // optString gives an empty string for a missing key, so an element without id
                    // or name still becomes an item.
                    itemActivity.id = obj.optString("id");
                    itemActivity.name = obj.optString("name");

                    arrayList.add(itemActivity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_ACTIVITY_LIST", "ошибка парсинга");
            }
        }

        return itemResult;

    }

    protected void onPostExecute(ReturnTypeData item)
    {
        super.onPostExecute(item);

        if (listener != null)
        {
            // innerError takes precedence over error when both are set, and the page argument is
            // always 0.
            if (item.innerError != 0)
                listener.finishDownloadPage(item.innerErrorInfo,0, arrayList);
            else if (item.error != 0)
                listener.finishDownloadPage(item.error_info,0, arrayList);
            else
                listener.finishDownloadPage(null,0, arrayList);
        }

    }
    public void setListenerToNull(){
        listener=null;
    }


}
