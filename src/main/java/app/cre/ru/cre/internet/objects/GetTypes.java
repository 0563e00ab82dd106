/*
 * Downloads the object type tree from the PlayersType1List endpoint and delivers it to a
 * RequestListenerJustObjects. doInBackground parses three levels, from top-level ItemTypes through
 * their "childs" to each child's "attrs", choosing English or default titles by the lang_eng
 * resource flag at every level. Unlike the sibling tasks, a parse failure here is turned into
 * error 1 with the just_error string, so the listener sees a failure rather than a partial tree.
 * onPostExecute sends the first non-zero error code, or 0, with the list and the "OBJECT" tag.
 */
package app.cre.ru.cre.internet.objects;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObjects;
import app.cre.ru.cre.items.ItemTypes;
import app.cre.ru.cre.utilities.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTypes extends AsyncTask<Void, Void, ReturnTypeData> {


    private ReturnTypeData itemResult;
    public RequestListenerJustObjects listener;
    /**
     * Holds the top-level types; each one owns its child list, and each child owns its attribute
     * list, all built during one background pass.
     */
    public List<ItemTypes> newsArrayList = new ArrayList<ItemTypes>();

    private String m_params = "";
    private String key = "";


    public GetTypes(RequestListenerJustObjects listener) {
        this.listener = listener;
    }


    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        Make make = new Make();
        // Both fields stay empty, so the parameter string is always just "&key=".
        itemResult = make.getJsonObject("GET", "http://service.example/api10/PlayersType1List", m_params + "&key=" + key,
                "OBJECT_TYPE");


        if (itemResult.innerError == 0 && itemResult.error == 0) {
            JSONObject jsonObj = itemResult.jsonObject;

            try {
                JSONArray jsonArray = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject itemJSON = jsonArray.getJSONObject(i);

                    ItemTypes itemType = new ItemTypes();
                    itemType.setId(Long.parseLong(itemJSON.optString("id")));

                    // The flag is read again for every title; when it is true, "title_en" is used,
                    // and a missing key gives an empty title, not a fallback to "title".
                    if (ApplicationContext.getAppContext().getResources().getBoolean(R.bool.lang_eng)) {
                        itemType.setTitle(itemJSON.optString("title_en"));
                    } else {
                        itemType.setTitle(itemJSON.optString("title"));
                    }


                    // массив типов
                    JSONArray typesJSON = itemJSON.getJSONArray("childs");

                    // Sized to the JSON array length, because every child is added.
                    List<ItemTypes.Child> children = new ArrayList<ItemTypes.Child>(typesJSON.length());

                    for (int k = 0; k < typesJSON.length(); k++) {

                        JSONObject type = typesJSON.getJSONObject(k);

                        ItemTypes.Child child = new ItemTypes.Child();

                        child.setId(Long.parseLong(type.optString("id")));

                        if (ApplicationContext.getAppContext().getResources().getBoolean(R.bool.lang_eng)) {
                            child.setTitle(type.optString("title_en"));
                        } else {
                            child.setTitle(type.optString("title"));
                        }


                        // аттрибуты
                        JSONArray attrsJSON = type.getJSONArray("attrs");
                        List<ItemTypes.Child.Attrs> attrses = new ArrayList<ItemTypes.Child.Attrs>(attrsJSON.length());

                        for (int j = 0; j < attrsJSON.length(); j++) {
                            // аттрибуты
                            JSONObject attrs = attrsJSON.getJSONObject(j);
                            ItemTypes.Child.Attrs attrsItem = new ItemTypes.Child.Attrs();

                            attrsItem.setId(Long.parseLong(attrs.optString("id")));

                            if (ApplicationContext.getAppContext().getResources().getBoolean(R.bool.lang_eng)) {
                                attrsItem.setTitle(attrs.optString("title_en"));
                            } else {
                                attrsItem.setTitle(attrs.optString("title"));
                            }

                            // optInt gives 0 when "type" is missing or not numeric.
                            attrsItem.setType(attrs.optInt("type"));

                            attrses.add(attrsItem);
                        }

                        // Each child gets its attributes only after they are all parsed, and each
                        // type gets its children only after they are all built, so a type is added
                        // to the list only when its whole subtree parsed.
                        child.setAttrs(attrses);

                        children.add(child);
                    }

                    itemType.setChildren(children);

                    newsArrayList.add(itemType);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("OBJECTS", "ошибка парсинга");
                // Setting error here makes onPostExecute take the error branch. Types added before
                // the failure are still passed along with the error code.
                itemResult.error = 1;
                itemResult.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.just_error);
            }
        }


        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if (listener != null) {
            if (item.innerError != 0) {
                // The tag is "OBJECT", not the "OBJECT_TYPE" used for the request.
                listener.queryJustResultObjects(item.innerError, item.innerErrorInfo, newsArrayList, "OBJECT");
            } else if (item.error != 0) {
                listener.queryJustResultObjects(item.error, item.error_info, newsArrayList, "OBJECT");
            } else {
                listener.queryJustResultObjects(0, "", newsArrayList, "OBJECT");
            }
        }

    }

    public void setListenerToNull() {
        listener = null;
    }


}
