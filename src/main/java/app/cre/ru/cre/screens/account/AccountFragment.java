/*
 * Shows the signed-in user's profile: each time it resumes it requests the account data, then
 * fills in name, age, company, position, email, phone, activities and photo, hiding each labelled
 * field whose value is empty. RequestGetAccountData reports back through
 * finishRequestGetAccountData, which either shows an error or stores the item and runs setData.
 * Edit opens EditAccountActivity with the loaded item, and Subscribe opens SubscribeActivity with
 * this fragment as the result target. A result code of 890 triggers a reload. Exit clears the
 * "user" preferences, logs out of Facebook, waits for GetInfo and restarts MainActivity in login
 * mode.
 */
package app.cre.ru.cre.screens.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.account.RequestGetAccountData;
import app.cre.ru.cre.internet.account.RequestListnerGetAcountData;
import app.cre.ru.cre.internet.comments.GetDiscussionCount;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.internet.utils.GetInfo;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class AccountFragment extends Fragment implements RequestListnerGetAcountData {
    private AppCompatActivity act;
    /**
     * Last successfully loaded account; only finishRequestGetAccountData sets it, so it stays null
     * until the first load succeeds.
     */
    private ItemAccountData item;
    /**
     * Recreated on every onCreateView; setData reads its purchase and partner values to decide how
     * the subscribe area looks.
     */
    private ItemInfo itemInfo;
    /**
     * Taken from the host activity in onCreateView and used by setAgeWord to pick the age word.
     */
    private Resources resources;
    private View layData;
    private ProgressImage prBar;
    private TextView txError;
    private ImageView imageView;
    private TextView txName;
    private TextView txEdit;
    private TextView txYear;
    private LinearLayout layoutYearAccount;
    private TextView txCompanyTitle;
    private TextView txCompany;
    private TextView txPositionTitle;
    private TextView txPosition;
    private TextView txEmailTitle;
    private TextView txEmail;
    private TextView txPhoneTitle;
    private TextView txPhone;
    private TextView txActivityTitle;
    private TextView txActivity;
    private Button btnExit;
    private Button btnSub;
    private TextView txSub;
    private ProgressBar pr_btn_exit;


    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws; act is used for the title,
        // toasts, preferences and starting activities.
        act = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, not on every resume; when it replies, the host's
        // options menu is rebuilt, so menu items are recreated after the count request finishes.
        new GetDiscussionCount(new RequestListnerJust() {
            @Override
            public void queryJustResult(int error, String message, String type) {
                if (act != null) act.invalidateOptionsMenu();
            }
        }).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_account, container, false);

        itemInfo = new ItemInfo();

        initViews(v);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickExit();
            }
        });

        // подчеркивание кнопки
        SpannableString content = new SpannableString(txEdit.getText().toString());
        // The span covers the whole text, so the edit label is drawn underlined; it has to be
        // applied to a copy and then set back, because the plain text from getText carries no
        // span.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txEdit.setText(content);

        txEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickEdit();
            }
        });

        // These two views are looked up here rather than in initViews, so they must be bound
        // before setData runs, which only happens after a request started in onResume.
        btnSub = (Button) v.findViewById(R.id.btn_sub);
        txSub = (TextView) v.findViewById(R.id.tx_sub_text);
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubscribe();
            }
        });

        // Cached here because setAgeWord runs later, from the request callback.
        resources = getActivity().getResources();

        return v;
    }

    private void initViews(View v) {
        imageView = (ImageView) v.findViewById(R.id.im_account);
        txEdit = (TextView) v.findViewById(R.id.tx_edit_account);
        txName = (TextView) v.findViewById(R.id.tx_name_account);
        txYear = (TextView) v.findViewById(R.id.tx_year_account);
        layoutYearAccount = (LinearLayout) v.findViewById(R.id.layout_year_account);
        txCompanyTitle = (TextView) v.findViewById(R.id.tx_company_account_title);
        txCompany = (TextView) v.findViewById(R.id.tx_company_account);
        txPositionTitle = (TextView) v.findViewById(R.id.tx_position_account_title);
        txPosition = (TextView) v.findViewById(R.id.tx_position_account);
        txEmailTitle = (TextView) v.findViewById(R.id.tx_email_account_title);
        txEmail = (TextView) v.findViewById(R.id.tx_email_account);
        txPhoneTitle = (TextView) v.findViewById(R.id.tx_phone_account_title);
        txPhone = (TextView) v.findViewById(R.id.tx_phone_account);
        txActivityTitle = (TextView) v.findViewById(R.id.tx_activity_account_title);
        txActivity = (TextView) v.findViewById(R.id.tx_activity_account);
        layData = v.findViewById(R.id.lay_data_account);
        prBar = (ProgressImage) v.findViewById(R.id.pr_bar_account);
        txError = (TextView) v.findViewById(R.id.tx_error_account);
        pr_btn_exit = (ProgressBar) v.findViewById(R.id.pr_btn_exit);
        btnExit = (Button) v.findViewById(R.id.btn_exit_account);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the edit or subscribe screen shows fresh data
        // without extra wiring.
        startDownload();

        SpannableString s = new SpannableString(act.getResources().getString(R.string.screenUserData));
        // The custom typeface span covers the whole title string.
        s.setSpan(new TypefaceSpan(act, "SF-UI-Display-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        act.setTitle(s);
        MyAnalitics.newInstance().sendScreenAccount();
    }

    private void startDownload() {
        // Hides data and error and shows the spinner before the request;
        // finishRequestGetAccountData hides the spinner again and shows one of the other two.
        layData.setVisibility(View.GONE);
        txError.setVisibility(View.GONE);
        prBar.setVisibility(View.VISIBLE);
        new RequestGetAccountData(this).execute();
    }

    @Override
    public void finishRequestGetAccountData(String strError, ItemAccountData itemAccountData) {
        prBar.setVisibility(View.GONE);
        // A non-null error wins even if data came too; the data layout stays hidden, so only the
        // error text and a toast with the server message are visible.
        if (strError != null) {
            Toast.makeText(act.getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
            txError.setText(getString(R.string.text_error_not_data));
            txError.setVisibility(View.VISIBLE);
        } else {
            item = itemAccountData;
            setData();
        }
    }

    private void setData() {
        txName.setText(item.name + " " + item.lastName);
        // Sets the raw birth year first; setAgeWord then overwrites it with the computed age and
        // its word.
        txYear.setText(item.year);
        // Null, empty or "0" counts as no year and hides the whole age row.
        if (item.year == null || item.year.isEmpty() || item.year.equals("0"))
            layoutYearAccount.setVisibility(View.GONE);
        else {
            layoutYearAccount.setVisibility(View.VISIBLE);
            setAgeWord(txYear.getText().toString());
        }
        // A null value leaves the TextView empty, so the empty-text check below hides the label
        // and value together.
        txCompany.setText(item.company);
        if (txCompany.getText().toString().equals("")) {
            txCompanyTitle.setVisibility(View.GONE);
            txCompany.setVisibility(View.GONE);
        } else {
            txCompanyTitle.setVisibility(View.VISIBLE);
            txCompany.setVisibility(View.VISIBLE);
        }
        txPosition.setText(item.position);
        if (txPosition.getText().toString().equals("")) {
            txPositionTitle.setVisibility(View.GONE);
            txPosition.setVisibility(View.GONE);
        } else {
            txPositionTitle.setVisibility(View.VISIBLE);
            txPosition.setVisibility(View.VISIBLE);
        }
        // Email has no visibility check, so its row always stays visible.
        txEmail.setText(item.email);
        txPhone.setText(item.phone);
        if (txPhone.getText().toString().equals("")) {
            txPhoneTitle.setVisibility(View.GONE);
            txPhone.setVisibility(View.GONE);
        } else {
            txPhoneTitle.setVisibility(View.VISIBLE);
            txPhone.setVisibility(View.VISIBLE);
        }
        txActivity.setText(item.activityNames);
        if (txActivity.getText().toString().equals("")) {
            txActivityTitle.setVisibility(View.GONE);
            txActivity.setVisibility(View.GONE);
        } else {
            txActivityTitle.setVisibility(View.VISIBLE);
            txActivity.setVisibility(View.VISIBLE);
        }

        // Resets to the add-photo icon first, so a photo from an earlier load does not stay
        // visible when the new data has none.
        imageView.setImageResource(R.drawable.ic_add_photo);

        if (item.photo != null && !item.photo.isEmpty()) {
            // Picasso loads the photo asynchronously, crops it to a circle, and shows the
            // add-photo icon until it arrives.
            Picasso.with(act)
                    .load(item.photo)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_add_photo)
                    .into(imageView);
        }

        // With a purchase, or a user partner id above 1, the subscribe button is replaced by the
        // personal text rendered from HTML.
        if (itemInfo.getPurchased() > 0 || itemInfo.getUser_partner_id() > 1) {
            btnSub.setVisibility(View.GONE);
            txSub.setText(Html.fromHtml(itemInfo.getPersonal_text()));
            txSub.setVisibility(View.VISIBLE);
        }

        // A partner id above 1 only changes the button label; whether the button is shown is
        // decided by the check above.
        if (itemInfo.getPartner_id() > 1) {
            btnSub.setText(getString(R.string.btn_free_subscribe));
        }

        layData.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a birth year into an age plus a word chosen by its last digits.
     */
    private void setAgeWord(String year) {
        if (year == null || year.equals("")) return;

        Calendar calendar = Calendar.getInstance();
        // A non-numeric year makes parseInt throw NumberFormatException; the caller has already
        // excluded null, empty and "0".
        int age = calendar.get(Calendar.YEAR) - Integer.parseInt(year);

        String yearText = "";
        int ageLastNumber = age % 10;
        // Ages whose last two digits are 11 to 14 always take the R.string.years word, overriding
        // the last-digit rule below.
        boolean isExclusion = age % 100 >= 11 && age % 100 <= 14;
        // An age of 21 ends in 1 and gets R.string.year; 25 or 30 gets R.string.years; 34 gets
        // R.string.of_the_year; 12 ends in 2 but falls in 11–14, so it gets R.string.years.
        if (ageLastNumber == 1) {
            yearText = resources.getString(R.string.year);
        } else if (ageLastNumber == 0 || (ageLastNumber >= 5 && ageLastNumber <= 9)) {
            yearText = resources.getString(R.string.years);
        } else if (ageLastNumber >= 2 && ageLastNumber <= 4) {
            yearText = resources.getString(R.string.of_the_year);
        }
        if (isExclusion) {
            yearText = resources.getString(R.string.years);
        }
        txYear.setText(age + " " + yearText);

    }

    private void onClickEdit() {
        // Passes the last loaded item; before the first successful load that is still null.
        EditAccountActivity.startActivity(act, item);
    }

    private void onClickExit() {
        // Disabling the button stops repeated taps while the spinner runs until GetInfo replies.
        btnExit.setEnabled(false);
        pr_btn_exit.setVisibility(View.VISIBLE);

        final SharedPreferences sp = act.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the "user" preferences; apply writes them to disk asynchronously.
        editor.clear();
        editor.apply();

        // facebook
        if (LoginManager.getInstance() != null)
            LoginManager.getInstance().logOut();

        // The callback ignores error and message, so MainActivity restarts whatever GetInfo
        // returns.
        new GetInfo(new RequestListnerJust() {
            @Override
            public void queryJustResult(int error, String message, String type) {
                btnExit.setEnabled(true);
                pr_btn_exit.setVisibility(View.GONE);
                Intent intent = new Intent(act, MainActivity.class);
                // CLEAR_TOP with NEW_TASK clears the activities above MainActivity, and the
                // MainLogin extra tells it which screen to open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, Transfers.MainLogin.getStringValue());
                startActivity(intent);
                act.finish();
            }
        }).execute();
    }

    private void onClickSubscribe() {
        // Passing this fragment routes the result to onActivityResult below.
        SubscribeActivity.startActivity(act, AccountFragment.this, Transfers.UserData, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code: 890 reloads the account data, and
        // every other code is ignored.
        switch (resultCode){
            case 890:
                startDownload();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
