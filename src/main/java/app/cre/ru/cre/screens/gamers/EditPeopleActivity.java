/*
 * Shows a form for adding a person or editing an existing one, with an optional photo.
 * startActivity passes the isEdit and id extras, and onCreate reads them. In edit mode,
 * startDownload fetches the record, and requestListenerJustObject fills the form through setData.
 * Saving runs onClickSave, then checkFileds, then saveUser, which sends itemAccountData;
 * queryJustResult either finishes the screen or re-enables the button. Photo picking sets
 * itemAccountData.photo in onActivityResult, and saveUser compares it with startPhotoPath to
 * decide whether the image is uploaded.
 */
package app.cre.ru.cre.screens.gamers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.account.RequestListnerGetPersonData;
import app.cre.ru.cre.internet.account.RequestSavePersonData;
import app.cre.ru.cre.internet.gamers.GetOnePeople;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.GetImageUser;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ErrorEditText;
import app.cre.ru.cre.utilities.customviews.ErrorSpinner;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.squareup.picasso.Picasso;

import java.io.File;

public class EditPeopleActivity extends BaseAdsActivity implements RequestListnerGetPersonData, RequestListnerJust {

    /**
     * The one record shared by loading, photo picking and saving. It starts empty in add mode, and
     * a successful download replaces it as a whole, so the server's values carry into the save.
     */
    private ItemGamersPeople itemAccountData = new ItemGamersPeople();

    private String TAG = "EditAccAct";

    private ProgressImage progressBar;
    private ScrollView scrollView;
    private TextView tvError;
    private ImageView imageView;
    private ErrorEditText edName;
    private ErrorEditText edEmail;
    private ErrorEditText edPhone;
    private ErrorEditText edPosition;
    private ErrorEditText edCompany;
    private ErrorEditText edDescr;
    private ErrorSpinner spSex;
    private Button btnSave;

    private final int REQUEST_ACTIVITIES = 700;
    /**
     * Request code that onActivityResult uses to recognise the image picker's result.
     */
    private final int REQUEST_PHOTO = 701;
    /**
     * Photo path as it was when the record loaded. saveUser attaches the image only when the
     * current path differs from it, so an unchanged photo is not sent again.
     */
    private String startPhotoPath;
    /**
     * Index 0 is a prompt marked with an asterisk, index 1 is man and index 2 is woman.
     * checkFileds treats index 0 as no selection.
     */
    private String[] dataSex;

    /**
     * When this is Information, back and the up button return result code 890 instead of a normal
     * back.
     */
    private Transfers transferType = Transfers.Default;

    private boolean isEdit = false;
    private long id;

    /**
     * Starts the screen without asking for a result, so the caller gets no notice of a save.
     */
    public static void startActivity(Context context, boolean isEdit, long id_people) {
        Intent intent = new Intent(context, EditPeopleActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("id", id_people);
        context.startActivity(intent);
    }

    /**
     * Starts the screen through the fragment with request code 1. The fragment then receives
     * RESULT_OK after a save, or 890 from the Information back path.
     */
    public static void startActivity(Context context, Fragment fragment, boolean isEdit, long id_people) {
        Intent intent = new Intent(context, EditPeopleActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("id", id_people);
        fragment.startActivityForResult(intent, 1);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the form first appears, even though edit fields can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_edit_people);

        showAds = false;
        dataSex = new String[]{getString(R.string.sex_text) + " *", getString(R.string.man_text), getString(R.string.woman_text)};

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title gets a custom typeface span. Edit mode later replaces it with a plain title
        // string.
        SpannableString s = new SpannableString(getResources().getString(R.string.add_person));
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        initViews();
        // The error text stays hidden until a download fails.
        tvError.setVisibility(View.GONE);

        // A missing id extra becomes 0. In add mode that 0 is what saveUser puts into the record.
        id = getIntent().getLongExtra("id", 0);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        btnSave.setOnClickListener(this::onClickSave);

        // Closes the keyboard before the spinner opens. Returning false leaves the touch to the
        // spinner, so it still opens its dropdown.
        spSex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });

        ArrayAdapter<String> adapterSex = new ArrayAdapter<String>(this, R.layout.item_spinner_select, dataSex);
        adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSex.setAdapter(adapterSex);

        // The transfer type is optional; without it, transferType stays Default.
        String transferStr = getIntent().getStringExtra(Transfers.TRANF_TYPE_ELEMENT);
        if (transferStr != null) {
            transferType = Transfers.getEnum(transferStr);
        }

        // Only edit mode downloads. Add mode shows the empty form straight away.
        if (isEdit) {
            startDownload();
            setTitle(getString(R.string.screenEditUserData));
        }

        edPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        // The first touch on an empty phone field fills in "+7", which counts toward the
        // 15-character limit. Returning false lets normal focus and cursor handling go on.
        edPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(edPhone.getText().toString().length()==0)
                    edPhone.setText("+7");
                return false;
            }

        });
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_account);
        tvError = (TextView) findViewById(R.id.tv_error_edit_account);
        imageView = (ImageView) findViewById(R.id.img_profile);
        progressBar = (ProgressImage) findViewById(R.id.progress_edit_account);
        edName = (ErrorEditText) findViewById(R.id.ed_name_account);
        edEmail = (ErrorEditText) findViewById(R.id.ed_email_account);
        edPhone = (ErrorEditText) findViewById(R.id.ed_phone_account);
        edPosition = (ErrorEditText) findViewById(R.id.ed_position_account);
        edCompany = (ErrorEditText) findViewById(R.id.ed_company_account);
        edDescr = (ErrorEditText) findViewById(R.id.ed_descr_account);
        spSex = (ErrorSpinner) findViewById(R.id.sp_sex_account);
        btnSave = (Button) findViewById(R.id.btn_save_account);
        imageView.setOnClickListener(this::onClickAddPhoto);
    }

    /**
     * Copies the loaded record into the form. The server's sex code maps to spinner positions: "1"
     * to 1 and "0" to 2. Any other number keeps the prompt, and a null or non-numeric value throws
     * NumberFormatException, which is caught, so the rest of setData still runs.
     */
    private void setData() {
        edName.setText(itemAccountData.getFio());
        edCompany.setText(itemAccountData.getCompany());
        edPosition.setText(itemAccountData.getPost());
        edEmail.setText(itemAccountData.getEmail());
        edPhone.setText(itemAccountData.getPhone());
        edDescr.setText(itemAccountData.descr);
        try {
            int t_sex = Integer.parseInt(itemAccountData.getSex());
            if (t_sex == 1) spSex.setSelection(1);
            else if (t_sex == 0) spSex.setSelection(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (itemAccountData.getPhoto() != null && !itemAccountData.getPhoto().isEmpty()) {
            startPhotoPath = itemAccountData.getPhoto();
            Picasso.with(this).load(itemAccountData.getPhoto()).transform(new CircleTransform()).placeholder(R.drawable.ic_add_photo).into(imageView);
        }
    }

    /**
     * Hides the form and the error text while the progress view shows. The result arrives in
     * requestListenerJustObject.
     */
    private void startDownload() {
        scrollView.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        GetOnePeople onePeople = new GetOnePeople(requestListenerJustObject, id, "people");
        onePeople.execute();
    }

    public void onClickSave(View v) {
        if (checkFileds()) {
            saveUser();
        }
    }

    /**
     * Disables the save button and shows its progress view to block double submission.
     * queryJustResult undoes both on an error.
     */
    private void saveUser() {
        hideKeyBoard();
        btnSave.setEnabled(false);
        ((View) btnSave.getParent()).findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);
        itemAccountData.id = this.id;
        itemAccountData.fio = edName.getText().toString();
        itemAccountData.email = edEmail.getText().toString();
        itemAccountData.phone = edPhone.getText().toString();
        itemAccountData.post = edPosition.getText().toString();
        itemAccountData.company = edCompany.getText().toString();
        itemAccountData.sex = spSex.getSelectedItemPosition() == 1 ? "-1" : (spSex.getSelectedItemPosition())+"";
        itemAccountData.descr = edDescr.getText().toString();
        // This chain decides the final sex code, the reverse of setData: position 0 gives "-1", 1
        // gives "1" and 2 gives "0".
        if(spSex.getSelectedItemPosition()==0){
            itemAccountData.sex = "-1";
        }else if(spSex.getSelectedItemPosition()==1){
            itemAccountData.sex = "1";
        }else if(spSex.getSelectedItemPosition()==2){
            itemAccountData.sex = "0";
        }
        RequestSavePersonData request = new RequestSavePersonData(this);
        request.setAddData(itemAccountData);
        // The image is attached only for a new local pick. After a load with no new pick, photo
        // equals startPhotoPath and just the fields are sent.
        if (itemAccountData.getPhoto() != null && !itemAccountData.getPhoto().isEmpty() && (startPhotoPath == null || !startPhotoPath.equals(itemAccountData.getPhoto()))) {
            request.setImages(itemAccountData.getPhoto());
        }
        request.execute();
    }

    private void hideKeyBoard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Name, position, company and sex are required. Email and phone may be empty but are checked
     * when filled: a phone of "+7123" (5 characters) fails the 11-character minimum, while
     * "+79991234567" (12) passes. Every field is highlighted in one pass, but only one toast
     * shows, in the order empty fields, then email, then phone.
     */
    private boolean checkFileds() {
        boolean result = false;
        boolean flagResult = true;
        String name = edName.getText().toString().trim();
        String positions = edPosition.getText().toString().trim();
        String company = edCompany.getText().toString().trim();
        boolean noSexSelected = spSex.getSelectedItemPosition() == 0;
        String email = edEmail.getText().toString().trim();
        String phone = edPhone.getText().toString().trim();
        if (name.equals("")) {
            edName.setError(true);
            flagResult = false;
        } else edName.setError(false);

        if (positions.equals("")) {
            edPosition.setError(true);
            flagResult = false;
        } else edPosition.setError(false);

        if (company.equals("")) {
            edCompany.setError(true);
            flagResult = false;
        } else edCompany.setError(false);

        if (noSexSelected) {
            spSex.setError(true);
            flagResult = false;
        } else spSex.setError(false);

        if (!email.equals("") && !Utils.isValidEmail(email)) {
            edEmail.setError(true);
        } else {
            edEmail.setError(false);
        }

        if (!phone.equals("") && phone.length() < 11) {
            edPhone.setError(true);
        } else {
            edPhone.setError(false);
        }

        if (!flagResult) {
            Toast.makeText(this, getString(R.string.error_empty_fileds), Toast.LENGTH_SHORT).show();
        } else {
            if (!email.equals("") && !Utils.isValidEmail(email)) {
                Toast.makeText(this, getString(R.string.error_valid_email), Toast.LENGTH_SHORT).show();
            } else if (!phone.equals("") && phone.length() < 11) {
                Toast.makeText(this, getString(R.string.error_valid_phone), Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Save callback. mainMessage may hold HTML, so it is turned into plain text before the toast.
     * An error of 0 means success, and the screen then finishes with RESULT_OK.
     */
    @Override
    public void queryJustResult(int error, String mainMessage, String type) {
        Spanned spmainMessage = Html.fromHtml(mainMessage);
        String s = "" + new String(spmainMessage.toString()).trim();
        Utils.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);

        if (error != 0) {
            btnSave.setEnabled(true);
            ((View) btnSave.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
        } else {
            MyAnalitics.newInstance().sendEventAddPerson(itemAccountData.getFio());
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Load callback for startDownload. On an error, the form stays hidden and the error text
     * appears in its place.
     */
    private RequestListenerJustObject requestListenerJustObject = new RequestListenerJustObject() {
        @Override
        public void queryJustResultObj(int error, String message, Object ob, String type) {
            progressBar.setVisibility(View.GONE);
            ItemGamersPeople data = (ItemGamersPeople) ob;
            if (error != 0) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                tvError.setText(getString(R.string.text_error_not_data));
                tvError.setVisibility(View.VISIBLE);
            } else {
                itemAccountData = data;
                startPhotoPath = itemAccountData.photo;
                scrollView.setVisibility(View.VISIBLE);
                setData();
            }
        }
    };

    /**
     * If the file at GetImageUser.picFile exists, its path is used as the picked photo. Otherwise
     * the path is resolved from the returned intent's URI and may be null. A path containing
     * ".gif" gets a toast instead of a preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            String path;
            File file;
            if (!GetImageUser.picFile.exists()) {
                path = getPathFromCameraData(data);
                file = path != null ? new File(path) : null;
                itemAccountData.photo = path;
                itemAccountData.setDeletePhoto(false);
            } else {
                path = GetImageUser.picFile.getPath();
                file = GetImageUser.picFile;
                itemAccountData.photo = path;
                itemAccountData.setDeletePhoto(false);
            }

            if(path!=null && !path.contains(".gif")) {
                Picasso.with(this).load(file).transform(new CircleTransform()).placeholder(R.drawable.ic_add_photo).into(imageView);
            }else{
                Toast.makeText(this,getString(R.string.uncorrected_image_format), Toast.LENGTH_SHORT).show();
            }
        }
        // Result code 890 from a child screen passes up through this one, which also finishes.
        if (requestCode == 890) {
            setResult(890);
            finish();
        }
    }


    /**
     * From API 16 on, read storage permission is checked first. If it is denied, this tap only
     * asks for it with request code 1, and the user must tap again. With a photo already set, a
     * load-or-delete dialog opens; otherwise the picker opens directly.
     */
    public void onClickAddPhoto(View v) {
        boolean notHasPermission = false;
        if(Build.VERSION.SDK_INT >= 16) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                notHasPermission = true;
            } else {
                notHasPermission = false;
            }
        }

        if (notHasPermission) {
            if(Build.VERSION.SDK_INT >= 16) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            if (itemAccountData.getPhoto() != null && !itemAccountData.getPhoto().equals(""))
                showLoadOrDeletePhotoAlert();
            else
                startActivityForResult(GetImageUser.getPickImageIntent(this), REQUEST_PHOTO);
        }
    }

    /**
     * Choosing delete only sets the delete flag and shows the placeholder; photo keeps its value.
     * It still equals startPhotoPath, so saveUser attaches no image and the removal travels
     * through the flag. A later pick clears the flag again.
     */
    private void showLoadOrDeletePhotoAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] actions = new String[]{getString(R.string.edit_load_photo), getString(R.string.edit_delete_photo)};
        builder.setTitle(getString(R.string.edit_select_action));

        builder.setItems(actions, (dialog, item) -> {
            switch (item) {
                case 0:
                    startActivityForResult(GetImageUser.getPickImageIntent(this), REQUEST_PHOTO);
                    break;
                case 1:
                    itemAccountData.setDeletePhoto(true);
                    Picasso.with(this).load(R.drawable.ic_add_photo).transform(new CircleTransform()).into(imageView);
                    break;
            }
        });
        builder.setCancelable(true);

        AlertDialog ad = builder.create();
        ad.show();
    }

    public String getPathFromCameraData(Intent data) {
        // The file path is read from the MediaStore DATA column of the first row for the returned
        // URI. A provider that gives no cursor, no row or no such column yields null.
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor == null) return null;
        String smallImagePath = null;
        try {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) smallImagePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return smallImagePath;
    }

    /**
     * The up button goes through onBackPressed, so the Information rule also applies to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    /**
     * In Information mode, back returns 890 so the caller can react. Otherwise it behaves as a
     * normal back.
     */
    @Override
    public void onBackPressed() {
        if (transferType == Transfers.Information) {
            setResult(890);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty: this screen loads its data through requestListenerJustObject instead.
     */
    @Override
    public void finishRequestGetAccountData(String error, ItemGamersPeople data) {

    }

    /**
     * Sends the screen analytics event each time the screen comes to the foreground, not only on
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyAnalitics.newInstance().sendScreenAddPerson();
    }

}
