package app.cre.ru.cre.internet.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.utilities.ApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetAccountData extends AsyncTask<Void, Void, ReturnTypeData>
{
    private ReturnTypeData itemResult;
    public RequestListnerGetAcountData listener;
    /**
     * Created up front so the listener always receives a non-null object, even when the request
     * fails.
     */
    private ItemAccountData itemAccountData=new ItemAccountData();



    public RequestGetAccountData(RequestListnerGetAcountData listener) {

        this.listener=listener;
    }



    @Override
    protected ReturnTypeData doInBackground(Void... params)
    {
        Make make=new Make();

        itemResult=make.getJsonObject("GET", "http://service.example/api10/Userload", null, "GET_ACCOUNT_DATA");

        if (itemResult.innerError == 0 && itemResult.error == 0)
        {
            try
            {

                JSONObject jsonObject = itemResult.jsonObject.getJSONObject("data");

                itemAccountData.name=jsonObject.optString("name");
                // Name, last name, company, activity names and position go through Uri.decode. The
                // other fields are used exactly as sent.
                itemAccountData.name= Uri.decode(itemAccountData.name);
                itemAccountData.lastName=jsonObject.optString("last_name");
                itemAccountData.lastName= Uri.decode(itemAccountData.lastName);
                itemAccountData.year=jsonObject.optString("year");
                itemAccountData.sex=jsonObject.optString("sex");
                itemAccountData.company=jsonObject.optString("company");
                itemAccountData.company= Uri.decode(itemAccountData.company);
                // activity_list is kept as sent, next to the decoded activity_names.
                itemAccountData.activityList=jsonObject.optString("activity_list");
                itemAccountData.activityNames=jsonObject.optString("activity_names");
                itemAccountData.activityNames= Uri.decode(itemAccountData.activityNames);
                itemAccountData.position=jsonObject.optString("position");
                itemAccountData.position=Uri.decode(itemAccountData.position);

                itemAccountData.email=jsonObject.optString("email");
                itemAccountData.phone=jsonObject.optString("phone");
                itemAccountData.photo=jsonObject.optString("photo");

                // The prefix is skipped for an empty value, for the literal text "null", and for
                // anything already starting with http, which also covers https.
                if (! TextUtils.isEmpty(itemAccountData.photo) &&
                        ! itemAccountData.photo.equals("null") &&
                        !itemAccountData.photo.startsWith("http") )
                {
                    itemAccountData.photo ="http://"+ itemAccountData.photo;
                }

                // The lang_eng boolean resource chooses between the English and the default
                // personal info field.
                boolean isEng= ApplicationContext.getAppContext().getResources().getBoolean(R.bool.lang_eng);
                if (isEng)
                    itemAccountData.personalInfo=jsonObject.optString("personal_info_en");
                else
                    itemAccountData.personalInfo=jsonObject.optString("personal_info");

                // Every successful load overwrites email, name and phone but leaves the stored id
                // and token untouched.
                SharedPreferences settings = ApplicationContext.getAppContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("email",itemAccountData.email);
                editor.putString("name", itemAccountData.name + " " + itemAccountData.lastName);
                editor.putString("phone", itemAccountData.phone);
                editor.apply();

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("GET_ACCOUNT_DATA", "ошибка парсинга");
            }
        }

        return itemResult;

    }

    protected void onPostExecute(ReturnTypeData item)
    {
        super.onPostExecute(item);

        if (listener != null)
        {
            // innerError takes precedence over error, and only success passes null as the text.
            if (item.innerError != 0)
                listener.finishRequestGetAccountData(item.innerErrorInfo, itemAccountData);
            else if (item.error != 0)
                listener.finishRequestGetAccountData(item.error_info, itemAccountData);
            else
                listener.finishRequestGetAccountData(null, itemAccountData);
        }

    }
    public void setListenerToNull(){
        listener=null;
    }


}
