/*
 * Fetches start-up configuration on a background thread: splash images, texts, partner and
 * subscription data, fonts and advertising timings. doInBackground sends the portrait and
 * landscape density names and copies the fields of the response's "data" object into a new
 * ItemInfo and into the shared AdModel singleton. It also has ItemInfo save both splash images.
 * onPostExecute passes only a code and a message, tagged "getInfo", to the RequestListnerJust, so
 * the parsed values reach other code only through AdModel and what ItemInfo's methods store.
 */
package app.cre.ru.cre.internet.utils;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.ads.AdModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfo extends AsyncTask<Void, Void, ReturnTypeData> {
    private RequestListnerJust listener;
    private ReturnTypeData itemResult;
    public GetInfo(RequestListnerJust listener){
        this.listener = listener;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        // Both density names come from the application context, not from an Activity, and are sent
        // as file_name and file_name2 together with os_type=android.
        String file_name1 = Utils.getPortraitDensity(ApplicationContext.getAppContext());
        String file_name2 = Utils.getLandscapeDensity(ApplicationContext.getAppContext());
        itemResult = new Make().getJsonObject("GET", "http://api.newsportal.example/api10/LoadScreenData", "file_name=" + file_name1+"&file_name2=" + file_name2+"&os_type=android", "GET_INFO ");
        if( itemResult.innerError == 0 && itemResult.error == 0 ){
            JSONObject item;
            try {
                item = itemResult.jsonObject.getJSONObject("data");
                // Local only: it is neither kept in a field nor returned.
                ItemInfo cur_object = new ItemInfo();
                cur_object.setPartner_id(item.optInt("partner_id"));
                cur_object.setFile(item.optString("file"));
                cur_object.setFile2(item.optString("file2"));
                cur_object.setLogo(item.optString("logo"));
                cur_object.setStart_text(item.optString("start_text"));
                cur_object.setPersonal_text(item.optString("personal_text"));
                cur_object.setSubs_text(item.optString("subs_text"));
                cur_object.setM_length(item.optString("m_length"));
                cur_object.setUser_partner_id(item.optInt("user_partner_id"));
                cur_object.setSubscribe_terms(item.optString("subscribe_terms"));
                cur_object.setPurchased(item.optInt("purchased"));
                cur_object.setType(item.optString("type"));
                cur_object.setAdvertSoundLink(item.optString("radio_rek_file"));


                // The two images are saved under the fixed local names file.jpg and file2.jpg, one
                // for each of the file and file2 fields.
                cur_object.saveSplashScreen(item.optString("file"), "file.jpg");
                cur_object.saveSplashScreen(item.optString("file2"), "file2.jpg");

                cur_object.setFontTitle(item.optString("fonts_title"));
                cur_object.setFontAnons(item.optString("fonts_anons"));
                cur_object.setFontText(item.optString("fonts_text"));



                // AdModel is a process-wide singleton, so these values change state that other
                // code reads; absent keys set 0 via optInt.
                AdModel adModel = AdModel.getInstance();
                adModel.setPopupTime(item.optInt("adv_popup_time"));
                adModel.setPopupStep(item.optInt("adv_popup_step"));
                adModel.setMobTime(item.optInt("adv_mob_time"));
                adModel.setMobFirst(item.optInt("adv_mob_first"));
                adModel.setMobStep(item.optInt("adv_mob_step"));
                adModel.setLentaPos(item.optInt("adv_lenta_pos"));
                adModel.setLentaStep(item.optInt("adv_lenta_step"));
                adModel.setLentaFirst(item.optInt("adv_lenta_first"));
                adModel.setLentaStep2(item.optInt("adv_lenta_step2"));
                adModel.setLentaBottomTime(item.optInt("adv_lenta_bottom_time"));
                adModel.setLentaBottomFirst(item.optInt("adv_lenta_bottom_first"));
                adModel.setLentaBottomStep(item.optInt("adv_lenta_bottom_step"));
                adModel.setMatFirst(item.optInt("adv_mat_first"));
                adModel.setMatStep(item.optInt("adv_mat_step"));
                adModel.setMainSwitch(item.optInt("adv_main_swith"));
                adModel.setUserAdvFree(item.optInt("user_adv_free"));


                adModel.setAds_off(item.optString("ads_off"));
                // This must come after setMainSwitch: the user_adv_free flag overrides the
                // server's switch value, so moving it earlier would let adv_main_swith win.
                if(adModel.getUserAdvFree() == 1)
                    adModel.setMainSwitch(0);
                Log.e("ffd", " " + adModel.getMainSwitch());
            }
            // сли ошибка парсинга js-объекта
            catch (JSONException e){
                e.printStackTrace();
                Log.e("GET_INFO ", "ошибка парсинга");
            }
        }
        return itemResult;
    }
    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if( listener != null ){
            // On success the message is an empty string, while GetListPapers and GetOnePaper pass
            // null.
            if( item.innerError != 0 ){
                listener.queryJustResult(item.innerError, item.innerErrorInfo, "getInfo");
            }
            else {
                if( item.error != 0 ){
                    listener.queryJustResult(item.error, item.error_info, "getInfo");
                }
                else{
                    listener.queryJustResult(0, "", "getInfo");
                }
            }
        }
    }

    /**
     * Afterwards onPostExecute delivers nothing; the AdModel updates in doInBackground still
     * happen.
     */
    public void setListenerToNull() {
        listener = null;
    }
}
