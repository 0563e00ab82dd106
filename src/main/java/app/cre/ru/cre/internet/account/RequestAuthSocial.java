/*
 * Signs a user in with a social provider's access token on a background thread. The provider code
 * from AuthSocial, the token and the profile fields are posted as a form. On success the data
 * object becomes an ItemAccountData, and accounts not marked new have id, token, email and full
 * name saved to the "user" preferences. onPostExecute reports user, error code and text through
 * the same RequestListnerAuth callback that RequestAuth uses.
 */
package app.cre.ru.cre.internet.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.utilities.ApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAuthSocial extends AsyncTask<Void, Void, ReturnTypeData>
{
    /**
     * Each provider carries the short code that is sent as oid_provider.
     */
    public enum AuthSocial
    {
        FACEBOOK("fb"),VK("vk"),TWITTER("tw");


        private String name;
        AuthSocial(String name)
        {
            this.name = name;

        }

        public String getName()
        {
            return name;
        }

    }


    private ReturnTypeData itemResult;
    public RequestListnerAuth listener;
    private String message;
    private ItemAccountData itemUser;
    private AuthSocial authSocial;
    /**
     * These constructor values are held until doInBackground builds the form body from them.
     */
    private String accessToken;
    private String email;
    private String firstName;
    private String lastName;
    private String photoUrl;


    public RequestAuthSocial(RequestListnerAuth listener, AuthSocial authSocial, String accessToken, String email, String firstName, String lastName, String photoUrl)
    {

        this.listener=listener;
        this.authSocial=authSocial;
        this.accessToken=accessToken;
        this.email=email;
        this.firstName=firstName;
        this.lastName=lastName;
        this.photoUrl=photoUrl;

    }


    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        Make make=new Make();


        // The provider code is sent unchanged, while every other field is percent-encoded.
        String params_str="oid_provider="+authSocial.getName() +
                "&access_token="+Uri.encode(accessToken) +
                "&email="+Uri.encode(email) +
                "&name="+Uri.encode(firstName) +
                "&last_name="+Uri.encode(lastName) +
                "&photo="+ Uri.encode(photoUrl);

        itemResult=make.getJsonObject("POST", "https://service.example/api10/AuthSocial", params_str, "AUTH_SOCIAL");

        if (itemResult.innerError == 0 && itemResult.error == 0)
        {
            try
            {

                JSONObject jsonObject = itemResult.jsonObject.getJSONObject("data");

                itemUser= new ItemAccountData();
                itemUser.id_user=jsonObject.optString("id");
                itemUser.token=jsonObject.optString("token");
                itemUser.isNew=jsonObject.optInt("is_new")==0 ? false : true;
                itemUser.name=jsonObject.optString("name");
                itemUser.lastName=jsonObject.optString("last_name");


                // This boolean reading of is_new replaces the numeric one above and is the value
                // that decides whether the account is saved.
                itemUser.isNew=jsonObject.optBoolean("is_new");
                // Unlike RequestAuth, the email comes from the server response rather than from
                // the input.
                itemUser.email=jsonObject.optString("email");
                itemUser.photo=jsonObject.optString("photo");


                message=jsonObject.optString("message");

                // Accounts marked new are left out of the preferences, exactly as in RequestAuth.
                if (!itemUser.isNew)
                {
                    SharedPreferences settings = ApplicationContext.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("id", itemUser.id_user);
                    editor.putString("token", itemUser.token);
                    editor.putString("email", itemUser.email);
                    editor.putString("name", itemUser.name + " " + itemUser.lastName);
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
            // innerError is checked first, then error; on success the server message is passed
            // along with code 0.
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
