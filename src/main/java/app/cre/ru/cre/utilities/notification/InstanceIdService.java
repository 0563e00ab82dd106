/*
 * Sends each newly issued Firebase instance token to the server through Make as a form-encoded
 * push_token POST tagged SET_TOKEN_GSM.
 */
package app.cre.ru.cre.utilities.notification;

import android.util.Log;

import app.cre.ru.cre.internet.base.Make;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        Log.e("PUSH","token refreshed");

        String token_gsm = FirebaseInstanceId.getInstance().getToken();
        // The token is appended without encoding, and a null token becomes the text null.
        String data = "push_token="+token_gsm;

        new Make().getJsonObject("POST",
                "https://app.example/api10/TokenReg", data, "SET_TOKEN_GSM ");
    }
}
