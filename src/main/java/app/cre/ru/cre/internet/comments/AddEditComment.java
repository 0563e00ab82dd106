/*
 * Sends one request through Make using the caller's method, URL and body, and on success parses
 * the returned "data" object into a single ItemComment and a message. doInBackground does the
 * network call and parsing off the UI thread and stores the results in fields. onPostExecute later
 * reads those fields on the UI thread and calls the listener once, either with an error code and
 * text or with 0, the message and the comment. The tag is passed back unchanged, so one listener
 * can tell several requests apart.
 */
package app.cre.ru.cre.internet.comments;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemComment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditComment extends AsyncTask<Void, Void, ReturnTypeData> {

    public RequestListenerJustObject listener;
    private String type;
    private String url;
    private String tag;
    private String data;

    private ReturnTypeData itemResult;
    private ItemComment itemComment;
    private String message;

    public AddEditComment(RequestListenerJustObject listener, String type, String url, String tag, String data) {

        this.listener = listener;
        this.type = type;
        this.url = url;
        this.data = data;
        this.tag = tag;
    }

    protected ReturnTypeData doInBackground(Void... params) {
        Make make = new Make();
        // The fourth argument is a fixed literal and does not depend on the tag passed in.
        itemResult = make.getJsonObject(type, url, data, "GET_GALLERY");
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                // Parsing runs only when both error codes are zero; getJSONObject throws if "data"
                // is absent, which leaves itemComment and message null.
                JSONObject jsonRootObject = itemResult.jsonObject.getJSONObject("data");
                message = jsonRootObject.optString("message");
                itemComment = new ItemComment();
                itemComment.id = jsonRootObject.optLong("id");
                // fio and text arrive URL-encoded, so decoding turns "Ann+Lee" into "Ann Lee" and
                // "%41" into "A"; a missing key gives "" and decodes to "".
                itemComment.title = URLDecoder.decode(jsonRootObject.optString("fio"), "UTF-8");
                itemComment.image = jsonRootObject.optString("photo");
                itemComment.date = jsonRootObject.optLong("c_time");
                itemComment.text = URLDecoder.decode(jsonRootObject.optString("text"), "UTF-8");
                // Any nonzero is_owner, such as 1, marks the comment as the user's; a missing key
                // gives 0 and so false.
                itemComment.isMy = jsonRootObject.optInt("is_owner") != 0;
                itemComment.id_parent = jsonRootObject.optLong("id_parent");


            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(tag, "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("GET_COMMENTS ", "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0430\u0440\u0441\u0438\u043d\u0433\u0430");
            }
        }
        return itemResult;
    }


    protected void onPostExecute(ReturnTypeData result) {
        super.onPostExecute(result);
        if (listener != null) {
            // innerError is checked first, so when both codes are set the inner code and its text
            // win. Parse failures are only logged, so they still reach the success branch with
            // whatever fields were filled.
            if (result.innerError != 0) {
                listener.queryJustResultObj(result.innerError, result.innerErrorInfo, null, tag);
            } else if (result.error != 0) {
                listener.queryJustResultObj(result.error, result.error_info, null, tag);
            } else {
                listener.queryJustResultObj(0, message, itemComment, tag);
            }
        }
    }

    /**
     * Detaches the listener; the task keeps running, but onPostExecute then makes no callback.
     */
    public void setListenerToNull(){
        listener = null;
    }

}
