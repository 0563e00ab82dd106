/*
 * Saves profile edits, with optional image files, through SendImage on a background thread.
 * Callers must call setAddData before executing, because doInBackground reads itemUser to build
 * the URL; setImages may add file paths. On success the stored name and phone, plus id, token and
 * email for a new account, are updated in the "user" preferences. The listener then gets the code,
 * the text and the EDIT_ACCOUNT tag.
 */
package app.cre.ru.cre.internet.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.base.SendImage;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Users;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSaveAccountData extends AsyncTask<Void, Void, ReturnTypeData>
{
    /**
     * Form fields keyed by server name. A repeated setAddData call replaces earlier values key by
     * key.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Paths collected by setImages in call order, with duplicates kept.
     */
    private ArrayList<String> images = new ArrayList<>();
    private String message="";

    private RequestListnerJust listner;
    private ItemAccountData itemUser;




    public RequestSaveAccountData(RequestListnerJust listner) {
        this.listner=listner;
    }

    public void setImages(String path){
        images.add(path);
    }

    public void setAddData(ItemAccountData accountData){
        itemUser=accountData;
        // Free-text fields are percent-encoded, while phone, year, activity list, sex and email
        // are sent as given.
        params.put("name", Uri.encode(accountData.getName()));
        params.put("last_name", Uri.encode(accountData.getLastName()));
        params.put("phone", accountData.getPhone());

        params.put("position", Uri.encode(accountData.getPosition()));
        params.put("company", Uri.encode(accountData.getCompany()));
        params.put("year", accountData.getYear());
        params.put("activity_list", accountData.getActivityList());

        params.put("sex",accountData.getSex());
        // The delete flag is sent as text, so isDeletePhoto() true gives "1" and false gives "0".
        params.put("deleteImage",""+(accountData.isDeletePhoto() ? 1 : 0));
        params.put("email",accountData.getEmail());



    }


    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        String full_url="https://service.example/api10/Usersave";
        // A new account has no stored credentials, since sign-in skipped saving them, so the id
        // and token from itemUser are used. Otherwise the values held by Users are used.
        if (itemUser.isNew)
            full_url = full_url+"?id_user="+itemUser.id_user +"&token="+itemUser.token+"&device_id="+ Users.getDeviceId();
        else
            full_url = full_url+"?id_user="+ Users.getUserId()+"&token="+Users.getUserToken()+"&device_id="+ Users.getDeviceId();


        SendImage sendImage = new SendImage(full_url, "EDIT_ACCOUNT ");
        sendImage.setParamsJson(this.params);

        sendImage.setFiles(images);
        ReturnTypeData itemResult=sendImage.startLoad();



        // Preferences are written whenever both codes are zero, even if the message could not be
        // parsed.
        if (itemResult.error==0 && itemResult.innerError==0)
        {
            JSONObject jsonObject=itemResult.jsonObject;
                try
                {
                    JSONObject data=jsonObject.getJSONObject("data");
                    message=data.optString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            //сохраним успешные данные
            SharedPreferences settings = ApplicationContext.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Only here does a new account get its id, token and email saved.
            if (itemUser.isNew)
            {
                editor.putString("id", itemUser.id_user);
                editor.putString("token", itemUser.token);
                editor.putString("email",itemUser.email);
            }

            // Name and phone come from itemUser, so they reflect the values given to setAddData
            // rather than any server reply.
            editor.putString("name", itemUser.name+" "+itemUser.lastName);
            editor.putString("phone", itemUser.phone);
            editor.apply();

        }

        return itemResult;

    }

    protected void onPostExecute(ReturnTypeData item)
    {
        super.onPostExecute(item);

        if (listner != null)
        {
            // innerError takes precedence over error; on success the parsed message, possibly
            // empty, is passed.
            if (item.innerError != 0)
                listner.queryJustResult ( item.innerError, item.innerErrorInfo, "EDIT_ACCOUNT ");
            else if (item.error != 0)
                listner.queryJustResult (  item.error, item.error_info, "EDIT_ACCOUNT ");
            else
                listner.queryJustResult (  0, message, "EDIT_ACCOUNT ");
        }

    }
}
