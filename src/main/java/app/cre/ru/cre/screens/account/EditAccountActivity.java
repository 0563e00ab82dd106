/*
 * Lets the user view and edit account profile data: name, last name, email, phone, position,
 * company, birth year, sex, a list of chosen activities and a photo. The account comes as a
 * parcelable in the launching intent. When that is absent, it comes from RequestGetAccountData,
 * whose callback fills the form through setData. onClickSave checks the fields, copies them back
 * into the shared ItemAccountData and sends it with RequestSaveAccountData; queryJustResult then
 * runs GetInfo and picks where to go by the Transfers value read at start. Activities and photos
 * are picked on other screens and come back through onActivityResult, which updates the same item
 * and id list that saving reads.
 */
package app.cre.ru.cre.screens.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.account.RequestGetAccountData;
import app.cre.ru.cre.internet.account.RequestListnerGetAcountData;
import app.cre.ru.cre.internet.account.RequestSaveAccountData;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.internet.utils.GetInfo;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.items.ItemActivityList;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.GetImageUser;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ErrorEditText;
import app.cre.ru.cre.utilities.customviews.ErrorSpinner;
import app.cre.ru.cre.utilities.customviews.ErrorTextView;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements both listener interfaces so the load request and the save request can report back to
 * this instance.
 */
public class EditAccountActivity extends AppCompatActivity implements RequestListnerGetAcountData, RequestListnerJust {

    private ProgressImage progressBar;
    private TextView tvError, tvEditText;
    private ScrollView scrollView;
    private ErrorEditText edName, edLastName, edEmail,edPhone,edPosition,edCompany;
    private ErrorSpinner spYear,spSex;
    private ErrorTextView tvActivityAccount;
    private FrameLayout lvActivityAccount;
    private Button btnSave;
    private ImageView imageView;

    /**
     * dataSex holds the spinner labels in a fixed order: index 0 is the placeholder, 1 is man and
     * 2 is woman. setData and onClickSave map the stored sex codes onto these positions.
     */
    private String[] dataSex,dataActivity;

    /**
     * Shared by every step. It is filled from the intent or the load callback, edited by the photo
     * handlers and onClickSave, and read again in queryJustResult.
     */
    private ItemAccountData itemAccountData;

    private ArrayList<ItemActivityList> arrayListActivity;
    /**
     * Ids of the chosen activities. They are sent to the picker screen and joined into
     * activityList on save. onActivityResult replaces the list instance rather than clearing it.
     */
    private ArrayList<String> arrayListActivityIDs = new ArrayList<>();
    /**
     * Index 0 is the placeholder label and the years follow, so spinner positions line up with
     * this list.
     */
    ArrayList<String> arrayDataYear = new ArrayList<>();

    /**
     * Request codes that onActivityResult uses to tell the photo picker and the activity picker
     * apart.
     */
    private final int REQUEST_ACTIVITIES = 700;
    private final int REQUEST_PHOTO = 701;

    /**
     * Plain start with no Transfers extra, so mFromScreen stays Default and no result code is
     * expected.
     */
    public static void startActivity(Context context, ItemAccountData data){
        Intent intent = new Intent(context,EditAccountActivity.class);
        intent.putExtra(ItemAccountData.class.getCanonicalName(),data);
        context.startActivity(intent);
    }

    /**
     * Chooses the behavior after save and on back. It is Default unless the intent carries a
     * Transfers string.
     */
    private Transfers mFromScreen = Transfers.Default;
    /**
     * Starts for result with code 890 and passes the caller's Transfers value as a string. Later
     * this screen answers with result 890 when it closes on the Information or other non-Default
     * paths.
     */
    public static void startActivity(AppCompatActivity context, ItemAccountData data, Transfers fromScreen){
        Intent intent = new Intent(context,EditAccountActivity.class);
        intent.putExtra(ItemAccountData.class.getCanonicalName(),data);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT,fromScreen.getStringValue());
        context.startActivityForResult(intent, 890);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though it has edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_edit_account);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SpannableString s = new SpannableString(getResources().getString(R.string.screenEditUserData));
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        dataSex =  new String[] {getString(R.string.sex_text), getString(R.string.man_text),
                getString(R.string.woman_text) };
        // fillDataYear must run before the year adapter is built, and initViews must run before
        // any view is used. Everything below depends on this order.
        fillDataYear();

        initViews();
        tvError.setVisibility(View.GONE);

        edName.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/SF-UI-Display-Regular.ttf"));
        edLastName.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/SF-UI-Display-Regular.ttf"));
        edEmail.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/SF-UI-Display-Regular.ttf"));
        edPhone.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/SF-UI-Display-Regular.ttf"));
        edPosition.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/SF-UI-Display-Regular.ttf"));
        edCompany.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/SF-UI-Display-Regular.ttf"));
        // Touching a spinner hides the keyboard left open by an edit field. Returning false lets
        // the spinner still handle the touch and open.
        spSex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                return false;
            }
        });

        spYear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                return false;
            }
        });

        ArrayAdapter<String> adapterYear = new ArrayAdapter<String>(this,
                R.layout.item_spinner_select, arrayDataYear);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYear.setAdapter(adapterYear);

        ArrayAdapter<String> adapterSex = new ArrayAdapter<String>(this,
                R.layout.item_spinner_select, dataSex);
        adapterSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSex.setAdapter(adapterSex);

        String transferStr = getIntent().getStringExtra(Transfers.TRANF_TYPE_ELEMENT);
        if(transferStr != null)
            mFromScreen = Transfers.getEnum(transferStr);

        // Both branches end in setData: directly here, or after the network callback when no item
        // was passed.
        itemAccountData = getIntent().getParcelableExtra(ItemAccountData.class.getCanonicalName());
        if ( itemAccountData != null ) {
            setData();
        } else {
            startDownload();
        }

        // Opens the activity picker with the current ids so it can show them as checked. The
        // answer arrives under REQUEST_ACTIVITIES.
        lvActivityAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(EditAccountActivity.this,ActivityActivity.class);
                i.putStringArrayListExtra("ids",arrayListActivityIDs);
                startActivityForResult(i,REQUEST_ACTIVITIES);
            }
        });

        // Caps phone input at 15 characters. checkFileds separately requires at least 11 when the
        // field is not empty.
        edPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});

        // On the first touch of an empty phone field, "+7" is inserted as a prefix. Returning
        // false keeps normal focus and cursor handling.
        edPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (edPhone.getText().toString().length() == 0) {
                    edPhone.setText("+7");
                }
                return false;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSave();
            }
        });

        imageView.setOnClickListener( this::onClickAddPhoto );

        // tvEditText is looked up here instead of in initViews. It only gets text when the item
        // came with the intent, not after a network load.
        tvEditText = findViewById(R.id.edit_lk_edit_text);
        if (itemAccountData != null) {
            tvEditText.setText(itemAccountData.getPersonalInfo());
        }
    }

    /**
     * Builds the year list newest first. For a current year Y, max_year is Y-5 and the loop stops
     * before Y-100, so it adds Y-5 down to Y-99. That is 95 years after the placeholder, 96
     * entries in all.
     */
    private void fillDataYear(){
        int year =  Calendar.getInstance().get(Calendar.YEAR)-100;
        int max_year = Calendar.getInstance().get(Calendar.YEAR)-5;

        arrayDataYear.add(getString(R.string.year_of_brith));
        for(int i = max_year;i>year;i--){
            arrayDataYear.add(i+"");
        }

    }

    private void initViews(){
        scrollView = (ScrollView) findViewById(R.id.scroll_account);
        tvError = (TextView) findViewById(R.id.tv_error_edit_account);
        imageView = (ImageView) findViewById(R.id.img_profile);
        progressBar = (ProgressImage)findViewById(R.id.progress_edit_account);
        edName = (ErrorEditText)findViewById(R.id.ed_name_account);
        edLastName = (ErrorEditText)findViewById(R.id.ed_last_name_account);
        edEmail = (ErrorEditText)findViewById(R.id.ed_email_account);
        edPhone = (ErrorEditText)findViewById(R.id.ed_phone_account);
        edPosition = (ErrorEditText)findViewById(R.id.ed_position_account);
        edCompany = (ErrorEditText)findViewById(R.id.ed_company_account);
        spYear = (ErrorSpinner) findViewById(R.id.sp_year_account);
        spSex = (ErrorSpinner)findViewById(R.id.sp_sex_account);
        tvActivityAccount = (ErrorTextView)findViewById(R.id.tv_activity_account);
        lvActivityAccount = (FrameLayout)findViewById(R.id.lv_activity_account);
        btnSave = (Button)findViewById(R.id.btn_save_account);

    }

    /**
     * Copies the item into the form. It assumes initViews and fillDataYear have run and that
     * itemAccountData is set.
     */
    private void setData(){
        edName.setText(itemAccountData.getName());
        edLastName.setText(itemAccountData.getLastName());
        edCompany.setText(itemAccountData.getCompany());
        edPosition.setText(itemAccountData.getPosition());
        edEmail.setText(itemAccountData.getEmail());
        // Email becomes editable only when the account has none. Otherwise the field keeps the
        // enabled state it already has.
        if(TextUtils.isEmpty(itemAccountData.getEmail())){
            edEmail.setEnabled(true);
        }
        edPhone.setText(itemAccountData.getPhone());
        tvActivityAccount.setText(itemAccountData.activityNames);

        try{
            // Sex code "1" selects position 1 and "0" selects position 2. Any other number leaves
            // the placeholder, and non-numeric text is caught and logged.
            int t_sex = Integer.parseInt(itemAccountData.getSex());
            if(t_sex == 1){
                spSex.setSelection(1);
            }else if(t_sex == 0){
                spSex.setSelection(2);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Matches the stored year by exact string. A year that is not in the list, or an empty
        // one, leaves the spinner at its default position.
        for(int i=0;i<arrayDataYear.size();i++){
            if(arrayDataYear.get(i).equals(itemAccountData.year)) {
                spYear.setSelection(i);
                break;
            }
        }

        // The saved format is "a,b,". split drops trailing empty strings, so it reads back as
        // ["a", "b"]; an empty list splits into one empty string, which is no id.
        String[] ids = itemAccountData.activityList.split(",");
        // Appends to arrayListActivityIDs, which starts empty, so each load path adds the saved
        // ids once.
        for(int i=0;i<ids.length;i++){
            if(!ids[i].isEmpty()) arrayListActivityIDs.add(ids[i]);
        }

        if(itemAccountData.photo != null && !itemAccountData.photo.isEmpty()){
            Picasso.with(this)
                    .load(itemAccountData.photo)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_add_photo)
                    .into(imageView);
        }

    }

    /**
     * Hides the form while loading. Only a successful answer shows it again.
     */
    private void startDownload (){
        scrollView.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new RequestGetAccountData(this).execute();
    }

    @Override
    public void finishRequestGetAccountData(String error, ItemAccountData itemAccountData) {
        progressBar.setVisibility(View.GONE);

        if(error != null){
            Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
            tvError.setText(getString(R.string.text_error_not_data));
            tvError.setVisibility(View.VISIBLE);
        }else{

            scrollView.setVisibility(View.VISIBLE);
            this.itemAccountData = itemAccountData;
            setData();
        }
    }

    /**
     * Flow: validate, lock the button and show its progress view, copy the fields into the item,
     * then send. The button is unlocked again only in queryJustResult.
     */
    public void onClickSave (){
        if(!checkFileds()) return;
        hideKeyBoard();
        btnSave.setEnabled(false);
        ((View)btnSave.getParent()).findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);
        itemAccountData.name = edName.getText().toString();
        itemAccountData.lastName = edLastName.getText().toString();
        itemAccountData.email = edEmail.getText().toString();
        itemAccountData.phone = edPhone.getText().toString();
        itemAccountData.position = edPosition.getText().toString();
        itemAccountData.company = edCompany.getText().toString();
        // Position 0 is the placeholder, so it is saved as an empty year rather than the label
        // text.
        if(spYear.getSelectedItemPosition() == 0){
            itemAccountData.year = "";
        }else {
            itemAccountData.year = spYear.getSelectedItem().toString();
        }
        // Joins ids with a trailing comma, for example ["3", "7"] gives "3,7,". This is the format
        // setData splits back.
        itemAccountData.activityList = "";
        for(String item : arrayListActivityIDs){
            itemAccountData.activityList += item+",";
        }
        // The reverse of the mapping in setData: placeholder gives "-1", man gives "1" and woman
        // gives "0".
        if(spSex.getSelectedItemPosition() == 0){
            itemAccountData.sex = "-1";
        }else if(spSex.getSelectedItemPosition() == 1){
            itemAccountData.sex = "1";
        }else if(spSex.getSelectedItemPosition() == 2){
            itemAccountData.sex = "0";
        }

        // The activity passes itself, and its RequestListnerJust callback queryJustResult handles
        // the save outcome.
        RequestSaveAccountData request = new RequestSaveAccountData(this);
        request.setAddData(itemAccountData);
        // An image is attached only while photo holds a path. After a delete, photo is "" and only
        // the delete flag in the item is sent.
        if(itemAccountData.photo!= null && !itemAccountData.photo.isEmpty()){
            request.setImages(itemAccountData.photo);
        }
        request.execute();
    }

    /**
     * Does nothing when no view has focus, since the keyboard token comes from the focused view.
     */
    private void hideKeyBoard(){
        View view = EditAccountActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Name, last name and company must not be empty. Phone may be empty, but if filled it must
     * have at least 11 characters. Each field's error mark is set or cleared on every call, so old
     * marks go away.
     */
    private boolean checkFileds(){
        boolean flagResult = true;

        if (edName.getText().toString().equals("")) {
            edName.setError(true);
            flagResult = false;
        }else{
            edName.setError(false);
        }

        if (edLastName.getText().toString().equals("")) {
            edLastName.setError(true);
            flagResult = false;
        }else{
            edLastName.setError(false);
        }

        if (edCompany.getText().toString().equals("")) {
            edCompany.setError(true);
            flagResult = false;
        }else{
            edCompany.setError(false);
        }

        // The phone mark is set here but does not change flagResult yet. The phone rule fails the
        // check below, and only when the required fields are all filled.
        if (!edPhone.getText().toString().equals("") && edPhone.getText().toString().length() < 11) {
            edPhone.setError(true);
        }else{
            edPhone.setError(false);
        }

        // Only one toast is shown, with empty fields first. For example, a phone of just "+7" (2
        // characters) with all required fields filled gives the phone message and returns false.
        if(!flagResult){
            Toast.makeText(this,getString(R.string.error_empty_fileds),Toast.LENGTH_SHORT).show();
        }else if (!edPhone.getText().toString().equals("") && edPhone.getText().toString().length() < 11) {
            Toast.makeText(this,getString(R.string.error_valid_phone),Toast.LENGTH_SHORT).show();
            flagResult = false;
        }

        return flagResult;
    }

    @Override
    public void queryJustResult(int error, String message, String type) {
        if(error != 0){
            btnSave.setEnabled(true);
            ((View)btnSave.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
        }else {
            // After a successful save, GetInfo runs first and navigation happens in its callback.
            // Its own error and message1 are not checked; the toast uses the save message.
            new GetInfo(new RequestListnerJust() {
                @Override
                public void queryJustResult(int error, String message1, String type) {
                    // Default from a new account: show the message and open MainActivity as
                    // MainLogin, with NEW_TASK and CLEAR_TOP, then close. Default for an existing
                    // account just closes.
                    if(mFromScreen == Transfers.Default) {
                        if (itemAccountData.isNew) {
                            Toast.makeText(ApplicationContext.getAppContext(), message, Toast.LENGTH_LONG).show();

                            Intent intent1 = new Intent(EditAccountActivity.this, MainActivity.class);
                            intent1.putExtra(Transfers.TRANF_TYPE_ELEMENT, Transfers.MainLogin.getStringValue());
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            finish();
                        } else
                            finish();
                    }else if(mFromScreen == Transfers.Information){
                        // The Information path opens SubscribeActivity and does not finish this
                        // screen.
                        SubscribeActivity.startActivity(EditAccountActivity.this, Transfers.Information, true);
                    }else {
                        // Any other Transfers value reports code 890 to the caller that used the
                        // for-result startActivity.
                        setResult(890);
                        finish();
                    }
                    // Runs on every branch, including those that have just called finish.
                    btnSave.setEnabled(true);
                    ((View) btnSave.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
                }
            }).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If GetImageUser.picFile exists, that file is used as the new photo. Otherwise the path
        // is looked up from the gallery Uri in data.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            String photoPath;
            File photo;

            if (!GetImageUser.picFile.exists()){
                photoPath = getPathFromGallery(data);
                photo = new File(photoPath);
            } else {
                photoPath = GetImageUser.picFile.getPath();
                photo = GetImageUser.picFile;
            }

            // GIF files, and gallery images that have no file path, are not taken. The user gets a
            // format message instead, and the account keeps its photo.
            if(!photoPath.isEmpty() && !photoPath.contains(".gif")) {
                // Picking a new photo cancels any delete chosen earlier in the dialog.
                itemAccountData.setDeletePhoto(false);
                itemAccountData.photo = photoPath;
                Picasso.with(this)
                        .load(photo)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.ic_add_photo)
                        .into(imageView);
            }else {
                Toast.makeText(this, getString(R.string.uncorrected_image_format), Toast.LENGTH_SHORT).show();
            }
        }

        if ( requestCode == REQUEST_ACTIVITIES && resultCode == RESULT_OK ){
            // Rebuilds both the label and the id list from the checked items only. For example,
            // checked "A" and "B" give the text "A, B" and the ids [idA, idB].
            tvActivityAccount.setText("");
            arrayListActivity = data.getParcelableArrayListExtra(ItemAccountData.class.getCanonicalName());
            arrayListActivityIDs = new ArrayList<String>();
            for(int i=0;i<arrayListActivity.size();i++){
                if(arrayListActivity.get(i).checked) {
                    String separator = "";
                    String activity = tvActivityAccount.getText().toString();
                    if (activity.length() != 0) {
                        separator = ", ";
                    }
                    tvActivityAccount.setText(activity + separator + arrayListActivity.get(i).name);
                    arrayListActivityIDs.add(arrayListActivity.get(i).id);
                }
            }
        } else if(requestCode == 890){
            setResult(890);
            finish();
        }
    }

    /**
     * With storage permission it opens the picker when there is no photo, or when the photo is the
     * text "null". Otherwise it offers load or delete.
     */
    public void onClickAddPhoto(View v){
        boolean notHasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean the check is skipped and the picker opens directly.
            notHasPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
        }

        // When permission is denied, this call only asks for READ_EXTERNAL_STORAGE with request
        // code 1 and does not open the picker.
        if(notHasPermission){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }else {
            if(TextUtils.isEmpty(itemAccountData.getPhoto()) || itemAccountData.getPhoto().equals("null")) {
                startActivityForResult(GetImageUser.getPickImageIntent(this), REQUEST_PHOTO);
            }else{
                showLoadOrDeletePhotoAlert();
            }
        }
    }

    /**
     * Offers two choices by index: 0 loads a new photo through the picker and 1 deletes the
     * current one. Cancelling leaves the photo as it is.
     */
    private void showLoadOrDeletePhotoAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] actions = {getString(R.string.edit_load_photo), getString(R.string.edit_delete_photo)};

        builder.setTitle(getString(R.string.edit_select_action));
        builder.setItems(actions, (dialog, item) -> {
            switch (item) {
                case 0:
                    startActivityForResult(GetImageUser.getPickImageIntent(this), REQUEST_PHOTO);
                    break;

                case 1:
                    // Marks the photo for deletion and clears its path, so onClickSave attaches no
                    // image and the next tap goes straight to the picker.
                    itemAccountData.setDeletePhoto(true);
                    itemAccountData.photo = "";

                    Picasso.with(this)
                            .load(R.drawable.ic_add_photo)
                            .transform(new CircleTransform())
                            .into(imageView);
                    break;
            }
        });

        builder.setCancelable(true);
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Used for gallery picks when no camera file exists; it assumes data carries a Uri.
     */
    public String getPathFromGallery(Intent data){
        Uri selectedImage = data.getData();
        // Asks the content provider for the file path column of the picked image. Only the first
        // row is read. A provider that gives no cursor, row, column or value gives "".
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor == null) return "";
        boolean hasRow = cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String smallImagePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        cursor.close();

        return smallImagePath != null ? smallImagePath : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so the Information rule also applies there.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When opened from Information, leaving reports code 890 to the caller instead of the
        // default back behavior.
        if(mFromScreen == Transfers.Information) {
            setResult(890);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen event on every resume, not just the first open.
        MyAnalitics.newInstance().sendScreenAccountEdit();
    }
}
