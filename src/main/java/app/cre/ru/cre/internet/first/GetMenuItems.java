/*
 * Downloads the menu definition and builds ItemForMenu entries whose titles are chosen by the
 * app's language flag. On success it publishes them through the static
 * CommonUtilities.menuItemsArray. The listener only receives a status code and text, so screens
 * read the menu from that shared static field. doInBackground builds the list off the UI thread,
 * and onPostExecute publishes it on the UI thread.
 */
package app.cre.ru.cre.internet.first;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemForMenu;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.CommonUtilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuItems extends AsyncTask<Void, Void, ReturnTypeData> {

    private RequestListnerJust listener;

    private ArrayList<ItemForMenu> arrayList = new ArrayList<ItemForMenu>();
    private ReturnTypeData itemResult;

    public GetMenuItems(RequestListnerJust listener) {
        this.listener = listener;
    }

    protected ReturnTypeData doInBackground(Void... params) {
        Make make = new Make();
        itemResult = make.getJsonObject("GET", "http://app.example/api10/menu", null, "GET_MENU_ITEMS");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                JSONArray jsonArray = itemResult.jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemForMenu itemForMenu = new ItemForMenu();
                    // alias becomes the item identifier, the same field the appended "Account"
                    // entry sets.
                    itemForMenu.setIdOfTiem(jsonObject.optString("alias"));
                    // The boolean resource lang_eng picks title_en over title, and it is looked up
                    // again for every element.
                    if (ApplicationContext.getAppContext().getResources().getBoolean(R.bool.lang_eng)) {
                        itemForMenu.setTitleForItem(jsonObject.optString("title_en"));
                    } else {
                        itemForMenu.setTitleForItem(jsonObject.optString("title"));
                    }
                    arrayList.add(itemForMenu);
                }
                // The extra account entry is added only when more than one item came back: one
                // item gives one entry, and three give four.
                if (jsonArray.length() > 1){
                    ItemForMenu itemForMenu = new ItemForMenu();
                    itemForMenu.setIdOfTiem("Account");
                    itemForMenu.setTitleForItem(ApplicationContext.getAppContext().getResources().getString(R.string.login_subscribe));
                    arrayList.add(itemForMenu);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_MENU_ITEMS", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }

    protected void onPostExecute(ReturnTypeData result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result.innerError != 0) {
                listener.queryJustResult(result.innerError, result.innerErrorInfo, "");
            } else if (result.error != 0) {
                listener.queryJustResult(result.error, result.error_info, "");
            } else {
                // An empty list leaves the previously published menu in place, while a list cut
                // short by a parse error is still published.
                if (arrayList.size() != 0) {
                    CommonUtilities.menuItemsArray = arrayList;
                }
                // Success is reported with code 0 and empty strings whether or not the menu was
                // replaced.
                listener.queryJustResult(0, "", "");
            }
        }
    }

    public void setListenerToNull(){
        listener = null;
    }

}
