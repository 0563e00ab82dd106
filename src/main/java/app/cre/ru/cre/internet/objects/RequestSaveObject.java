/*
 * Saves an object, new or edited, by posting its fields and any image files to the
 * PlayersObjectSave endpoint through SendImage. The caller first fills the form with setAddData
 * and adds file paths with setImages, then executes the task. doInBackground adds the user id,
 * token and device id to the URL, sends the form and files, and on success reads "data.message".
 * onPostExecute passes the first error code and text to the listener, or 0 with that server
 * message, under the "OBJECT_SAVE" tag.
 */
package app.cre.ru.cre.internet.objects;

import android.net.Uri;
import android.os.AsyncTask;

import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.base.SendImage;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.utilities.Users;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSaveObject extends AsyncTask<Void, Void, ReturnTypeData> {


    /**
     * Form fields for the upload; a key written twice keeps only its last value.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * File paths in the order added; the upload reads this list as it is when execute runs.
     */
    private ArrayList<String> images = new ArrayList<String>();
    private String message = "";
    /**
     * Not cleared anywhere, so every result is delivered.
     */
    private RequestListnerJust listner;


    public RequestSaveObject(RequestListnerJust listner) {
        this.listner = listner;
    }

    /**
     * Appends one path per call, so calling it three times queues three files.
     */
    public void setImages(String photo) {
        images.add(photo);
    }

    /**
     * Must run before execute, because doInBackground reads params directly.
     */
    public void setAddData(ItemObjects item) {

        params.put("id_object", "" + item.getId());
        // Title, city and attribute values go through Uri.encode before going into the form, while
        // email, phone, site and dopInfo go in as they are.
        params.put("title", Uri.encode(item.getTitle()));
        params.put("city", Uri.encode(item.getCity()));
        params.put("type1_id", "" + item.getType1Id());
        params.put("type2_id", "" + item.getType2Id());

        params.put("email", item.getEmail());
        params.put("phone", item.getPhone());
        params.put("site", item.getSite());
        params.put("dopInfo", item.getAdditionalInfo());

        // Each photo slot is flagged separately: 1 asks for that image to be deleted, 0 leaves it.
        // For example, deleting only the second photo sends deleteImage2=1 and the other four as
        // 0.
        params.put("deleteImage", "" + (item.isDeletePhoto() ? 1 : 0));
        params.put("deleteImage2", "" + (item.isDeletePhoto2() ? 1 : 0));
        params.put("deleteImage3", "" + (item.isDeletePhoto3() ? 1 : 0));
        params.put("deleteImage4", "" + (item.isDeletePhoto4() ? 1 : 0));
        params.put("deleteImage5", "" + (item.isDeletePhoto5() ? 1 : 0));

        // Attribute entries are read by index and sent as "attr" plus the entry key; with a null
        // map no attr fields are sent.
        if (item.getAttrsMap() != null) {
            for (int i = 0; i < item.getAttrsMap().size(); i++) {
                params.put("attr" + item.getAttrsMap().get(i).getKey(), Uri.encode(item.getAttrsMap().get(i).getValue()));
            }
        }
    }


    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        ReturnTypeData itemResult;

        String url = "https://service.example/api10/PlayersObjectSave";

        // Credentials travel in the query string, while the object fields and files go in the
        // request body.
        url += "?id_user=" + Users.getUserId() + "&token=" + Users.getUserToken() + "&device_id=" + Users.getDeviceId();

        SendImage sendImage = new SendImage(url, "OBJECT_SAVE");
        sendImage.setParamsJson(this.params);
        sendImage.setFiles(images);

        itemResult = sendImage.startLoad();
        if (itemResult.error == 0 && itemResult.innerError == 0) {
            JSONObject jsonObject = itemResult.jsonObject;

            try {
                // If "data" or its message is missing, message stays "" or optString gives "", and
                // the save is still reported as a success.
                JSONObject object = jsonObject.getJSONObject("data");
                message = object.optString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return itemResult;


    }


    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);

        if (listner != null) {
            // innerError is checked before error; on success the server's message, not an empty
            // string, is sent to the listener.
            if (item.innerError != 0) {
                listner.queryJustResult(item.innerError, item.innerErrorInfo, "OBJECT_SAVE");
            } else if (item.error != 0) {
                listner.queryJustResult(item.error, item.error_info, "OBJECT_SAVE");
            } else {
                listner.queryJustResult(0, message, "OBJECT_SAVE");
            }
        }


    }
}
