/*
 * Signs a user in by email and password or through Facebook or VK, then sends them on according to
 * the screen they came from. The email form is checked locally before RequestAuth runs. The social
 * paths first fetch profile fields from the provider's API and pass them with the provider token
 * to RequestAuthSocial. Both requests report to finishRequestAuth, which shows the error, opens
 * account editing for a new user, or runs GetInfo and then navigates. Provider login results come
 * back through onActivityResult, which offers each result to VK first and to the Facebook callback
 * manager only when VK does not consume it.
 */
package app.cre.ru.cre.screens.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.account.RequestAuth;
import app.cre.ru.cre.internet.account.RequestAuthSocial;
import app.cre.ru.cre.internet.account.RequestListnerAuth;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.internet.utils.GetInfo;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ErrorEditText;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Acts as the auth listener for both request types, and as the click listener for the two provider
 * images.
 */
public class LoginFragment extends Fragment implements RequestListnerAuth, RequestListnerJust, View.OnClickListener {

    private RequestAuth sendLogin;
    private RequestAuthSocial requestAuthSocial;
    private Button btnSend;
    private TextView tvForgetPassword;
    private ErrorEditText edLogin;
    private ErrorEditText edPassword;
    private AppCompatActivity act;
    private DialogRestorePassword dialogFragment;
    /**
     * Screen the user came from. It stays Default unless the arguments carry a non-empty value,
     * and it picks the destination after a successful login.
     */
    private Transfers mFromScreen = Transfers.Default;
    private LoginButton loginFbButton;
    private CallbackManager callbackManager;
    private ImageView facebookImage;
    private ImageView vkImage;
    private TextView tvError;

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Stores the source screen as its string value under TRANF_TYPE_FROM, so onCreate can turn it
     * back into the enum after recreation.
     */
    public static LoginFragment newInstance(Transfers fromScreen) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws. The stored activity is used
        // later for toasts, the title, the support fragment manager and navigation.
        act = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String transferStr = getArguments().getString(Transfers.TRANF_TYPE_FROM);
            if (transferStr != null && !transferStr.isEmpty())
                mFromScreen = Transfers.getEnum(transferStr);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_up, container, false);
        tvError = (TextView) v.findViewById(R.id.tv_error_fr_srch);

        // The callback manager must exist before the button registers with it. onActivityResult
        // later feeds it the Facebook login result.
        callbackManager = CallbackManager.Factory.create();

        loginFbButton = (LoginButton)v.findViewById(R.id.button_login_fb);
        loginFbButton.setReadPermissions("email");
        loginFbButton.setFragment(LoginFragment.this);
        // Forces login through a web dialog. The email read permission asked for above is what
        // lets the Graph request below return an email.
        loginFbButton.setLoginBehavior(LoginBehavior.WEB_ONLY);
        loginFbButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After Facebook login, a Graph "me" request fetches the id, email and names. The
                // id builds the large profile picture address, and the rest go with the token to
                // startRequestAuthSocial.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Stays empty if the picture URL cannot be built, so the social request
                        // still runs without a photo.
                        String photoUrl = "";
                        String id = object.optString("id");
                        try {
                            URL profile_pic = new URL(
                                    "https://graph.facebook.com/" + id + "/picture?type=large");
                            photoUrl = profile_pic.toString();

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        String firstName = object.optString("first_name");
                        String lastName = object.optString("last_name");
                        String email = object.optString("email");
                        startRequestAuthSocial(RequestAuthSocial.AuthSocial.FACEBOOK, loginResult.getAccessToken().getToken(), email, firstName, lastName, photoUrl);
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, email, first_name, last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling the Facebook dialog only shows a short toast, and no request is
                // started.
                Utils.showToast(getActivity(), getString(R.string.com_facebook_smart_login_confirmation_cancel), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(FacebookException e) {
                Utils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        facebookImage = (ImageView)v.findViewById(R.id.imageFb_fr_sign_up);
        vkImage = (ImageView)v.findViewById(R.id.imageVk_fr_sign_up);
        // These images stand in for the provider buttons. The onClick method at the end of the
        // class routes their clicks.
        facebookImage.setOnClickListener(this);
        vkImage.setOnClickListener(this);

        edLogin = (ErrorEditText) v.findViewById(R.id.edLogin_fr_sign_up);
        edPassword = (ErrorEditText) v.findViewById(R.id.edPassword_fr_sign_up);
        btnSend = (Button) v.findViewById(R.id.btn_send_fr_sign_up);
        tvForgetPassword = (TextView) v.findViewById(R.id.tv_forget_password_fr_sign_up);
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickRestorePass();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickAuth();
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        act.invalidateOptionsMenu();
        // The whole title string is styled with the bundled font. The span covers from 0 to the
        // string length.
        SpannableString s = new SpannableString(act.getResources().getString(R.string.screenLogin));
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);

        MyAnalitics.newInstance().sendScreenLogin();

    }

    public void onClickAuth() {
        hideKeyBoard();
        boolean flagResult = true;
        if (edLogin.getText().toString().equals("")) {
            edLogin.setError(true);
            flagResult = false;
        } else edLogin.setError(false);

        if (edPassword.getText().toString().equals("")) {
            edPassword.setError(true);
            flagResult = false;

        } else edPassword.setError(false);


        if (!flagResult) {
            Toast.makeText(act, getString(R.string.error_empty_fileds), Toast.LENGTH_SHORT).show();
            // Fill empty EditText
        } else if (!Utils.isValidEmail(edLogin.getText().toString())) {
            Toast.makeText(act, getString(R.string.login_input_not_corrected), Toast.LENGTH_SHORT).show();
            edLogin.setError(true);
            // Login is not email pattern
        } else {
            edLogin.setError(false);
            if (edPassword.getText().toString().length() < 4) {
                Toast.makeText(act, getString(R.string.password_entering_not_completely), Toast.LENGTH_SHORT).show();
                edPassword.setError(true);
                // Check password length
            } else {
                edPassword.setError(false);
                // Disabling here stops a second tap from starting a second request before
                // startRequestAuth shows the progress indicator.
                btnSend.setEnabled(false);
                startRequestAuth();
            }
        }
    }

    public void startRequestAuth() {
        // Clears any earlier error, then swaps the button for the progress view found in the
        // button's parent. The sent request reports back to finishRequestAuth.
        tvError.setVisibility(View.GONE);
        btnSend.setEnabled(false);
        ((View) btnSend.getParent()).findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);

        sendLogin = new RequestAuth(this, edLogin.getText().toString(), edPassword.getText().toString());
        sendLogin.execute();

    }

    /**
     * Used by both the Facebook and VK paths. It shows the same progress state as the email login,
     * so finishRequestAuth can restore it for either source.
     */
    private void startRequestAuthSocial(RequestAuthSocial.AuthSocial authSocial, String accessToken, String email, String firstName, String lastName, String photoUrl){
        tvError.setVisibility(View.GONE);
        btnSend.setEnabled(false);
        ((View) btnSend.getParent()).findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);
        requestAuthSocial = new RequestAuthSocial(this,authSocial, accessToken,email, firstName, lastName, photoUrl);
        requestAuthSocial.execute();
    }

    @Override
    public void finishRequestAuth(ItemAccountData itemUser, int statusCode, String statusText) {
            btnSend.setEnabled(true);
            ((View) btnSend.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);

            if (statusCode != 0) {
                showError(statusText);
            } else {
                if (itemUser.isNew) {
                    EditAccountActivity.startActivity(act, itemUser, mFromScreen);
                } else {
                    GetInfo getInfo = new GetInfo(new RequestListnerJust() {
                        @Override
                        public void queryJustResult(int error, String message, String type) {
                            // A user who has left this screen meanwhile stays where they went.
                            if (!isAdded()) return;

                            // Coming from the default screen, MainActivity is started on top of a
                            // cleared stack and told it was reached by login.
                            if (mFromScreen == Transfers.Default) {
                                Intent intent = new Intent(act, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, Transfers.MainLogin.getStringValue());

                                startActivity(intent);
                                act.finish();
                            } else if (mFromScreen == Transfers.Information) {
                                ItemInfo itemInfo = new ItemInfo();
                                // Reads purchase and partner values from a fresh ItemInfo. A
                                // purchase flag of 1, or a partner id above 1, goes straight to
                                // MainActivity in a new, cleared task. Any other user is sent to
                                // the subscription screen.
                                if (itemInfo.getPurchased()==1||itemInfo.getUser_partner_id()>1) {
                                    Intent intent = new Intent(act, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    act.finish();
                                }else{
                                    SubscribeActivity.startActivity(act, LoginFragment.this, Transfers.Information, true);
                                }
                            } else {
                                // For any other source screen, the activity returns result code
                                // 890 to its caller and closes.
                                act.setResult(890);
                                act.finish();
                            }
                        }
                    });
                    getInfo.execute();
                }
            }
    }

    public void onClickRestorePass() {
        hideKeyBoard();
        dialogFragment = DialogRestorePassword.newInstance();
        // Shown through the activity's support fragment manager under this tag, so the dialog is
        // attached to the host activity rather than to this fragment.
        dialogFragment.show(act.getSupportFragmentManager(), "dialog_about_good");
    }
    public void sendRecovery(final String recovery) {
    }

    @Override
    public void queryJustResult(int error, String message, String type) {

    }


    /**
     * Uses the application context and a long toast.
     */
    public void showError(String text_error) {
        Toast.makeText(act.getApplicationContext(), text_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls setListenerToNull on each request this fragment started, so the request is
        // detached from the fragment as it is destroyed.
        if (sendLogin != null)
            sendLogin.setListenerToNull();
        if (requestAuthSocial!=null){
            requestAuthSocial.setListenerToNull();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when the result belongs to its login flow. Only a
        // result it does not take falls through to the base class and to the Facebook callback
        // manager.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(final VKAccessToken res) {

                //Получаем имя, фамилию и фото пользователя
                VKApi.users().get(VKParameters.from("fields", "photo_200")).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // users.get without ids returns the logged-in user, so the first list
                        // element is that user with the requested photo field.
                        VKApiUser user = ((VKList<VKApiUser>) response.parsedModel).get(0);
                        // The token's email may be null, for example if the user did not grant it,
                        // so an empty string is passed instead.
                        String email =res.email!=null?res.email:"";
                        startRequestAuthSocial(RequestAuthSocial.AuthSocial.VK, res.accessToken, email, user.first_name, user.last_name, user.photo_200);


                    }

                    @Override
                    public void onError(VKError error) {
                        Log.d(TAG, "onError: " + error.errorMessage);
                        // A failed profile fetch is logged and shown as a toast, and the social
                        // request never starts. A failed VK login, just below, is only logged.
                        Utils.showToast(getActivity(), error.errorMessage,Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                Log.d(TAG, "onError: message = " + error.errorMessage);
            }

        })) {
            super.onActivityResult(requestCode, resultCode, data);
            // Keeps the low 16 bits of a non-negative code before it is handed to the Facebook
            // callback manager. For example, 0x1FACE becomes 0xFACE.
            int sanitizedRequestCode = requestCode % 0x10000;
            callbackManager.onActivityResult(sanitizedRequestCode, resultCode, data);
        }
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard using that view's
     * window token.
     */
    private void hideKeyBoard(){
        View view = act.getCurrentFocus();
        if (view!=null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageFb_fr_sign_up:
                // Clicking the image triggers the Facebook LoginButton, so its registered callback
                // handles the result.
                loginFbButton.performClick();
                break;
            case R.id.imageVk_fr_sign_up:
                // Starts VK login asking for email access. The result comes back through
                // onActivityResult.
                VKSdk.login(getActivity(), "email");
                break;
        }
    }
}
