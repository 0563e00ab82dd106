/*
 * Signs a user in with email and password on a background thread and parses the returned account
 * into an ItemAccountData. For users that are not new, it saves id, token, email and full name to
 * the "user" preferences. onPostExecute then calls the RequestListnerAuth with the parsed user, an
 * error code, and either the error text or the server's message. The user is null if parsing never
 * ran or the data object was missing. setListenerToNull drops that callback.
 */
package app.cre.ru.cre.internet.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.utilities.ApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAuth extends AsyncTask<Void, Void, ReturnTypeData>
{
    private String login;
    private String password;
    private ReturnTypeData itemResult;
    public RequestListnerAuth listener;
    private String message;
    private ItemAccountData itemUser;





    public RequestAuth(RequestListnerAuth listener,String loginEd, String passwordEd) {

        this.listener=listener;
        login=loginEd;
        password=passwordEd;
    }



    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        Make make=new Make();

        // Both values are percent-encoded so characters such as & or = inside them cannot split
        // the form body.
        String params_str="email="+Uri.encode(login) +"&password="+Uri.encode(password);

        itemResult=make.getJsonObject("POST", "https://service.example/api10/Authorization", params_str, "SEND_LOGIN");

        if (itemResult.innerError == 0 && itemResult.error == 0)
        {
            try
            {

                JSONObject jsonObject = itemResult.jsonObject.getJSONObject("data");

                itemUser= new ItemAccountData();
                itemUser.id_user=jsonObject.optString("id");
                itemUser.token=jsonObject.optString("token");
                // An is_new of 0 maps to false and any other number to true, but this value is
                // replaced further down.
                itemUser.isNew=jsonObject.optInt("is_new")==0 ? false : true;
                itemUser.name=jsonObject.optString("name");
                itemUser.lastName=jsonObject.optString("last_name");

                // The lang_eng boolean resource chooses between the English and the default
                // personal info field.
                boolean isEng= ApplicationContext.getAppContext().getResources().getBoolean(R.bool.lang_eng);
                if (isEng)
                    itemUser.personalInfo=jsonObject.optString("personal_info_en");
                else
                    itemUser.personalInfo=jsonObject.optString("personal_info");


                // The final isNew depends only on the name: an empty or missing name marks the
                // user as new whatever is_new said. For example, a name of "" gives true.
                itemUser.isNew=itemUser.name==null || itemUser.name.isEmpty() ? true : false;
                itemUser.email=login;

                message=jsonObject.optString("message");

                // New users are not stored here. RequestSaveAccountData writes their id, token and
                // email when it runs with isNew set.
                if (!itemUser.isNew)
                {
                    SharedPreferences settings = ApplicationContext.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("id", itemUser.id_user);
                    editor.putString("token", itemUser.token);
                    editor.putString("email", itemUser.email);
                    // Stored as name and last name joined by one space, so "Ann" and "Lee" become
                    // "Ann Lee".
                    editor.putString("name", itemUser.name + " " + itemUser.lastName);
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("SEND_LOGIN", "ошибка парсинга");
            }
        }

        return itemResult;

    }

    protected void onPostExecute(ReturnTypeData item)
    {
        super.onPostExecute(item);

        if (listener != null)
        {
            // The error argument carries whichever code is nonzero. On success it is 0 and the
            // text is the server message, which may be empty.
            if (item.innerError != 0)
                listener.finishRequestAuth(itemUser, item.innerError, item.innerErrorInfo);
            else if (item.error != 0)
                listener.finishRequestAuth(itemUser, item.error, item.error_info);
            else
                listener.finishRequestAuth(itemUser,0, message);
        }

    }
    public void setListenerToNull(){
        listener=null;
    }


}
