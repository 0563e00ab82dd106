/*
 * Saves a person record, with optional image files, through SendImage on a background thread, with
 * the stored user id, token and device id in the URL. setAddData fills the parameters before
 * execution, and setImages adds file paths. On success the server's message is kept. Nothing is
 * written to preferences. The listener receives the same EDIT_ACCOUNT tag as the account save, so
 * the tag alone does not tell the two apart.
 */
package app.cre.ru.cre.internet.account;

import android.net.Uri;
import android.os.AsyncTask;

import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.base.SendImage;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.utilities.Users;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSavePersonData extends AsyncTask<Void, Void, ReturnTypeData>
{
    private HashMap<String, String> params = new HashMap<>();
    private ArrayList<String> images = new ArrayList<>();
    private String message="";

    private RequestListnerJust listner;
    private ItemGamersPeople itemUser;




    public RequestSavePersonData(RequestListnerJust listner) {
        this.listner=listner;
    }

    public void setImages(String path){
        images.add(path);
    }

    public void setAddData(ItemGamersPeople person){
        itemUser=person;
        // fio, position, company and descr are percent-encoded, and descr is read from the field
        // directly rather than through a getter.
        params.put("fio", Uri.encode(person.getFio()));
        params.put("phone", person.getPhone());

        params.put("position", Uri.encode(person.getPost()));
        params.put("company", Uri.encode(person.getCompany()));
        params.put("year", person.getYear());

        params.put("email", person.getEmail());

        params.put("sex",person.getSex());

        params.put("descr",Uri.encode( person.descr));

        params.put("deleteImage",""+(person.isDeletePhoto() ? 1 : 0));
        // The person id is sent as text, so 42 becomes "42".
        params.put("id_person",""+person.getId());



    }


    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        String full_url="https://service.example/api10/PlayersPersonSave";

        // Unlike the account save, the credentials here always come from Users.
        full_url = full_url+"?id_user="+ Users.getUserId()+"&token="+Users.getUserToken()+"&device_id="+ Users.getDeviceId();

        SendImage sendImage = new SendImage(full_url, "EDIT_ACCOUNT ");
        sendImage.setParamsJson(this.params);

        sendImage.setFiles(images);
        ReturnTypeData itemResult=sendImage.startLoad();



        if (itemResult.error==0 && itemResult.innerError==0)
        {
            JSONObject jsonObject=itemResult.jsonObject;
                // A missing data object only leaves the message empty, and the result still counts
                // as success.
                try
                {
                    JSONObject data=jsonObject.getJSONObject("data");
                    message=data.optString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

        return itemResult;

    }

    protected void onPostExecute(ReturnTypeData item)
    {
        super.onPostExecute(item);

        if (listner != null)
        {
            // innerError is checked first, then error, and then success reports code 0 with the
            // message.
            if (item.innerError != 0)
                listner.queryJustResult ( item.innerError, item.innerErrorInfo, "EDIT_ACCOUNT ");
            else if (item.error != 0)
                listner.queryJustResult (  item.error, item.error_info, "EDIT_ACCOUNT ");
            else
                listner.queryJustResult (  0, message, "EDIT_ACCOUNT ");
        }

    }
}
