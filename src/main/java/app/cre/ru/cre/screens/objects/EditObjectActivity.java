/*
 * Runs a form screen that creates a new object or edits an existing one, then sends it to the
 * server. In edit mode it first loads the object through GetObject, then the type tree through
 * GetTypes. New objects skip straight to GetTypes. Only when the types arrive does setData fill
 * the fields and build the type and subtype spinners, so it can preselect the stored types.
 * Picking a subtype inflates one input row per attribute. On save, checkFields validates,
 * saveObject copies the form into the shared itemObjects, and RequestSaveObject reports back
 * through queryJustResult. Up to five photo slots are each tracked by a request code, an ImageView
 * and a starting path.
 */
package app.cre.ru.cre.screens.objects;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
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
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.just.RequestListenerJustObjects;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.internet.objects.GetObject;
import app.cre.ru.cre.internet.objects.GetTypes;
import app.cre.ru.cre.internet.objects.RequestSaveObject;
import app.cre.ru.cre.items.ItemAttrs;
import app.cre.ru.cre.items.ItemObjects;
import app.cre.ru.cre.items.ItemTypes;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.GetImageUser;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ErrorEditText;
import app.cre.ru.cre.utilities.customviews.ErrorSpinner;
import app.cre.ru.cre.utilities.customviews.MyDatePicker;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.customviews.roundviews.CircleTransform;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditObjectActivity extends BaseAdsActivity
        implements RequestListnerJust, RequestListenerJustObjects {
    /**
     * Intent extra keys read in onCreate; the fragment overload of startActivity writes the same
     * keys as literals.
     */
    private static final String EXTRA_IS_EDIT = "isEdit";
    private static final String EXTRA_ID = "id";
    /**
     * One request code per photo slot, so onActivityResult can tell which ImageView and which
     * ItemObjects photo field a picked image belongs to.
     */
    private static final int REQUEST_PHOTO = 701;
    private static final int REQUEST_PHOTO_2 = 702;
    private static final int REQUEST_PHOTO_3 = 703;
    private static final int REQUEST_PHOTO_4 = 704;
    private static final int REQUEST_PHOTO_5 = 705;

    private ScrollView scrollView;
    private ImageView photoImage;
    private ImageView photoImage2;
    private ImageView photoImage3;
    private ImageView photoImage4;
    private ImageView photoImage5;
    private ErrorEditText nameEdit, cityEdit, emailEdit, phoneEdit, websiteEdit, additionalInfoEdit;
    private ErrorSpinner typeSpinner, subtypeSpinner;
    private ArrayAdapter<String> subtypeAdapter, attrsAdapter;
    private LinearLayout attrsLayout, layDopImage;
    private Button saveButton;
    private ProgressImage progressImage;
    private TextView errorText;

    /**
     * Server id of the object being edited, or 0 when creating. It is copied into itemObjects at
     * save, and queryJustResult checks it to tell a new object from an edit.
     */
    private long id;
    private int type1Id;
    private int type2Id;
    private List<ItemTypes> itemTypesList;
    /**
     * Index into itemTypesList, which is one less than the type spinner position because position
     * 0 holds the prompt.
     */
    private int selectedTypePos;
    /**
     * Index into the selected type's children, again one less than the subtype spinner position.
     */
    private int selectedSybtypePos;
    /**
     * Shared model: replaced by the loaded object in edit mode, then overwritten field by field in
     * saveObject and in the photo handlers.
     */
    private ItemObjects itemObjects = new ItemObjects();
    /**
     * Attribute ids in the same order as the rows added to attrsLayout, so row i at save time maps
     * to attrIds.get(i).
     */
    private List<Long> attrIds = new ArrayList<>();
    /**
     * Set from the intent only if the transfer extra is present; when it is Information, back
     * navigation returns result code 890.
     */
    private Transfers transferType = Transfers.Default;
    private boolean isEdit = false;
    /**
     * Photo paths as they were when loaded, used in saveObject to tell an unchanged photo from a
     * newly picked one.
     */
    private String startPhotoPath;
    private String startPhoto2Path;
    private String startPhoto3Path;
    private String startPhoto4Path;
    private String startPhoto5Path;

    private GetObject getObjectTask;
    private GetTypes getTypesTask;

    /**
     * Starts the screen with no result expected, carrying the edit flag and the object id.
     */
    public static void startActivity(Context context, boolean isEdit, long id) {
        Intent intent = new Intent(context, EditObjectActivity.class);
        intent.putExtra(EXTRA_IS_EDIT, isEdit);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    /**
     * Starts the screen from a fragment with request code 1, so the fragment receives the
     * RESULT_OK set after a successful save.
     */
    public static void startActivity(Context context, Fragment fragment, boolean isEdit, long id) {
        Intent intent = new Intent(context, EditObjectActivity.class);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("id", id);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_edit_object);
        showAds = false;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString(getResources().getString(R.string.edit_add_object_title));
        // Applies the custom typeface to the whole title; in edit mode the title is later replaced
        // by a plain string without this span.
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        initViews();
        errorText.setVisibility(View.GONE);
        // A missing id extra defaults to 0, the same value that marks a new object.
        id = getIntent().getLongExtra("id", 0);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        saveButton.setOnClickListener(this::onClickSave);
        layDopImage=(LinearLayout)findViewById(R.id.lay_dop_image);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes the extra-photo strip as a fraction of screen width. Phones use width/5, e.g. 1080
        // px gives 216 px. Tablets use width/7 in portrait (1080 gives 154) and width/12 in
        // landscape (1920 gives 160).
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) layDopImage.getLayoutParams();
        int stripHeight;
        if (getResources().getBoolean(R.bool.is_phone))
        {
             stripHeight=size.x/5;
        }
        else
        {
            if (getResources().getBoolean(R.bool.portrait))
            {
                stripHeight=size.x/7;
            }
            else
            {
                stripHeight=size.x/12;
            }
        }
            params.height=stripHeight;
        layDopImage.setLayoutParams(params);
        // Hides the keyboard when a spinner is touched; returning false lets the spinner still
        // handle the touch and open its list.
        typeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });

        subtypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });

        String transferStr = getIntent().getStringExtra(Transfers.TRANF_TYPE_ELEMENT);
        if (transferStr!=null){
            transferType = Transfers.getEnum(transferStr);
        }

        // Edit mode loads the object first, and its callback then loads types. New mode loads
        // types directly behind the progress view.
        if (isEdit){
            startDownload();
            setTitle(getString(R.string.edit_object_title));
        } else {
            scrollView.setVisibility(View.GONE);
            progressImage.setVisibility(View.VISIBLE);
            loadTypes();
        }

        // Caps the phone number at 15 characters, well above the 11 that checkFields requires.
        phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

        // Prefills "+7" on the first touch of an empty phone field. Left as is, the 2-character
        // value fails the length check at save.
        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (phoneEdit.getText().toString().length() == 0)
                    phoneEdit.setText("+7");

                return false;
            }
        });

    }

    /**
     * Clears the listener on each task that was started, so a result arriving after the screen is
     * destroyed is not delivered to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getTypesTask != null)
            getTypesTask.setListenerToNull();

        if (getObjectTask != null)
            getObjectTask.setListenerToNull();
    }


    /**
     * Looks up the form views and sends all five photo slots to onClickAddPhoto, which tells them
     * apart by view id.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_edit_object);
        photoImage = (ImageView) findViewById(R.id.image_edit_object);
        photoImage2 = (ImageView) findViewById(R.id.image_edit_object_photo2);
        photoImage3 = (ImageView) findViewById(R.id.image_edit_object_photo3);
        photoImage4 = (ImageView) findViewById(R.id.image_edit_object_photo4);
        photoImage5 = (ImageView) findViewById(R.id.image_edit_object_photo5);
        nameEdit = (ErrorEditText) findViewById(R.id.edit_object_name);
        cityEdit = (ErrorEditText) findViewById(R.id.edit_object_city);
        typeSpinner = (ErrorSpinner) findViewById(R.id.spinner_object_type);
        subtypeSpinner = (ErrorSpinner) findViewById(R.id.spinner_object_subtype);
        emailEdit = (ErrorEditText) findViewById(R.id.edit_object_email);
        phoneEdit = (ErrorEditText) findViewById(R.id.edit_object_phone);
        websiteEdit = (ErrorEditText) findViewById(R.id.edit_object_website);
        additionalInfoEdit = (ErrorEditText) findViewById(R.id.edit_object_additional_info);
        attrsLayout = (LinearLayout) findViewById(R.id.layout_object_attrs_parent);
        saveButton = (Button) findViewById(R.id.button_edit_object_save);
        progressImage = (ProgressImage) findViewById(R.id.progress_edit_object);
        errorText = (TextView) findViewById(R.id.text_edit_object_error);


        photoImage.setOnClickListener(this::onClickAddPhoto);
        photoImage2.setOnClickListener(this::onClickAddPhoto);
        photoImage3.setOnClickListener(this::onClickAddPhoto);
        photoImage4.setOnClickListener(this::onClickAddPhoto);
        photoImage5.setOnClickListener(this::onClickAddPhoto);
    }

    /**
     * Copies itemObjects into the text fields, then builds the spinners from itemTypesList, then
     * loads any existing photos. Called only after the type list has loaded.
     */
    private void setData() {

        nameEdit.setText(itemObjects.getTitle());
        cityEdit.setText(itemObjects.getCity());
        emailEdit.setText(itemObjects.getEmail());
        phoneEdit.setText(itemObjects.getPhone());
        websiteEdit.setText(itemObjects.getSite());
        additionalInfoEdit.setText(itemObjects.getAdditionalInfo());

        if (itemTypesList != null){
            // The spinner list has one extra entry, the prompt at position 0. With three types the
            // array has four entries, and type index 2 appears at position 3. That is why the loop
            // writes i + 1 and selections subtract 1.
            String[] typeTitles = new String[itemTypesList.size() + 1];
            typeTitles[0] = getString(R.string.edit_object_type);
            int typeSelectPos = 0;
            for (int i = 0; i < itemTypesList.size(); i++) {
                typeTitles[i + 1] = itemTypesList.get(i).getTitle();
                // In edit mode, finds the stored type1 id so the spinner opens on it; if no type
                // matches, it stays on the prompt at 0.
                if (isEdit && itemTypesList.get(i).getId() == itemObjects.getType1Id()){
                    typeSelectPos = i + 1;
                }

            }

            ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_select, typeTitles);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subtypeAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_select, new ArrayList<String>());
            subtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            attrsAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_select, new ArrayList<String>());
            attrsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);
            // Setting the selection and listener here makes the listener fire once for the initial
            // position, which builds the subtype list for a preselected type.
            typeSpinner.setSelection(typeSelectPos);
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // Any type change discards the attribute ids, because the attribute rows
                    // belong to the previous subtype.
                    attrIds.clear();

                    // With the prompt selected, the subtype spinner shows only its own prompt and
                    // is disabled, and attributes are hidden.
                    if (i == 0){
                        subtypeAdapter.clear();
                        subtypeAdapter.add(getString(R.string.edit_object_subtype));
                        subtypeSpinner.setAdapter(subtypeAdapter);
                        subtypeSpinner.setEnabled(false);
                        attrsLayout.setVisibility(View.GONE);

                    } else {
                        selectedTypePos = i - 1;
                        // A type with no children leaves the subtype spinner as it was.
                        if (itemTypesList.get(selectedTypePos).getChildren()!=null){
                            List<String> subtypeTitles = new ArrayList<>(itemTypesList.get(selectedTypePos).getChildren().size() + 1);
                            subtypeTitles.add(getString(R.string.edit_object_subtype));
                            int subTypeSelectPos = 0;
                            for (int j = 0; j < itemTypesList.get(selectedTypePos).getChildren().size(); j++) {
                                subtypeTitles.add(itemTypesList.get(selectedTypePos).getChildren().get(j).getTitle());
                                // Preselects the stored subtype, then zeroes type2Id so later type
                                // changes no longer jump to that subtype. Only the first build of
                                // the list in edit mode preselects.
                                if (isEdit && itemTypesList.get(selectedTypePos).getChildren().get(j).getId() == itemObjects.getType2Id()){
                                    subTypeSelectPos = j + 1;
                                    itemObjects.setType2Id(0);
                                }
                            }
                            subtypeAdapter.clear();
                            subtypeAdapter.addAll(subtypeTitles);
                            subtypeSpinner.setAdapter(subtypeAdapter);
                            subtypeSpinner.setSelection(subTypeSelectPos);

                            subtypeSpinner.setEnabled(true);
                        }


                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            subtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedSubTypePosition, long id) {
                    attrIds.clear();

                    // Position 0 only hides the attribute rows without removing them; saveObject
                    // reads rows only when a real subtype is selected.
                    if (selectedSubTypePosition == 0){
                        attrsLayout.setVisibility(View.GONE);

                    } else {
                        selectedSybtypePos = selectedSubTypePosition - 1;
                        // Old rows are removed before new ones are generated, matching attrIds,
                        // which was just cleared. Row index and id index stay aligned.
                        attrsLayout.removeAllViews();
                        List<ItemTypes.Child.Attrs> attrChangeSubtype = itemTypesList.get(selectedTypePos).getChildren().get(selectedSybtypePos).getAttrs();
                        if (attrChangeSubtype != null) {

                            generateFields(attrChangeSubtype, selectedSybtypePos);

                            attrsLayout.setVisibility(View.VISIBLE);
                        }

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        // Each non-empty photo URL is recorded as the starting path and loaded into its slot. Only
        // the first slot is cropped to a circle.
        if (itemObjects.getPhoto() != null && !itemObjects.getPhoto().isEmpty()){
            startPhotoPath = itemObjects.getPhoto();
            Picasso.with(this).load(itemObjects.getPhoto())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_add_photo).into(photoImage);
        }

        if (itemObjects.getPhoto2() != null && !itemObjects.getPhoto2().isEmpty()){
            startPhoto2Path = itemObjects.getPhoto2();
            Picasso.with(this).load(itemObjects.getPhoto2()).placeholder(R.drawable.ic_add_photo).into(photoImage2);
        }

        if (itemObjects.getPhoto3() != null && !itemObjects.getPhoto3().isEmpty()){
            startPhoto3Path = itemObjects.getPhoto3();
            Picasso.with(this).load(itemObjects.getPhoto3()).placeholder(R.drawable.ic_add_photo).into(photoImage3);
        }

        if (itemObjects.getPhoto4() != null && !itemObjects.getPhoto4().isEmpty()){
            startPhoto4Path = itemObjects.getPhoto4();
            Picasso.with(this).load(itemObjects.getPhoto4()).placeholder(R.drawable.ic_add_photo).into(photoImage4);
        }

        if (itemObjects.getPhoto5() != null && !itemObjects.getPhoto5().isEmpty()){
            startPhoto5Path = itemObjects.getPhoto5();
            Picasso.with(this).load(itemObjects.getPhoto5()).placeholder(R.drawable.ic_add_photo).into(photoImage5);
        }
    }

    /**
     * Inflates one input row per attribute of the chosen subtype and records each attribute id in
     * the same order. The row's tag holds the attribute type, which saveObject reads back to
     * decide how to encode the value.
     */
    private void generateFields(List<ItemTypes.Child.Attrs> attrChangeSubtype,int selectedSubTypePosition) {

        for (int j = 0; j < attrChangeSubtype.size(); j++) {
            ItemTypes.Child.Attrs itemAttrs =  attrChangeSubtype.get(j);
            attrIds.add(itemAttrs.getId());

            View attrView = LayoutInflater.from(attrsLayout.getContext()).inflate(R.layout.edit_object_attr, attrsLayout, false);
            ErrorEditText attrEdit = (ErrorEditText) attrView.findViewById(R.id.edit_object_attr);
            attrEdit.setHint(itemAttrs.getTitle());
            // In edit mode, fills the row from the stored attribute whose key equals this
            // attribute's title. If several keys match, the last one wins.
            if (isEdit){
                if (itemObjects.getAttrsMap() != null) {

                    for (int m = 0; m < itemObjects.getAttrsMap().size(); m++) {
                        if (itemAttrs.getTitle().equals(itemObjects.getAttrsMap().get(m).getKey()))
                            attrEdit.setText(itemObjects.getAttrsMap().get(m).getValue());
                    }
                }
            }
            attrEdit.setTag(itemAttrs.getType());
            switch (itemAttrs.getType()){
                // Type 3 rows accept only digits.
                case 3:
                    attrEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 5:
                    // date field: value is picked from a dialog
                    attrEdit.setFocusable(false);
                    MyDatePicker.ChangeDate changeDate = new MyDatePicker.ChangeDate() { //Класс колбэка
                        @Override
                        public void onChangeDate(String dateText) {
                            attrEdit.setText(dateText);
                        }
                    };
                    attrEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker is shown before its listener is set; the listener only
                            // receives the picked text later, so the order works.
                            MyDatePicker dateDialog = new MyDatePicker();
                            dateDialog.show(getSupportFragmentManager(), "datePicker");
                            dateDialog.setListner(changeDate);
                        }
                    });
                    break;
                default:
                    break;
            }
            attrsLayout.addView(attrView);
        }

    }

    /**
     * Hides the form and any earlier error behind the progress view, then loads the object; the
     * result arrives at requestListenerLoadObject.
     */
    private void startDownload (){
        scrollView.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        progressImage.setVisibility(View.VISIBLE);

        getObjectTask = new GetObject(requestListenerLoadObject, id,"object");
        getObjectTask.execute();
    }

    public void onClickSave(View v){
        if (checkFields()){
            saveObject();
        }
    }

    /**
     * Disables the save button and shows its progress view so the request is not sent twice.
     * queryJustResult undoes both only on error.
     */
    private void saveObject () {
        hideKeyBoard();
        saveButton.setEnabled(false);
        ((View)saveButton.getParent()).findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);
        itemObjects.setId(id);
        itemObjects.setTitle(nameEdit.getText().toString());
        itemObjects.setCity(cityEdit.getText().toString());
        itemObjects.setEmail(emailEdit.getText().toString());
        itemObjects.setPhone(phoneEdit.getText().toString());
        itemObjects.setSite(websiteEdit.getText().toString());
        itemObjects.setAdditionalInfo(additionalInfoEdit.getText().toString());
        // checkFields has already required both spinners past the prompt, so both branches
        // normally run. Positions are shifted by one to index itemTypesList and its children.
        if (typeSpinner.getSelectedItemPosition() != 0){
            itemObjects.setType1Id(itemTypesList.get(typeSpinner.getSelectedItemPosition() - 1).getId());
        }

        if (subtypeSpinner.getSelectedItemPosition() != 0){
            itemObjects.setType2Id(itemTypesList.get(typeSpinner.getSelectedItemPosition() - 1).getChildren().get(subtypeSpinner.getSelectedItemPosition() - 1).getId());

            ArrayList<ItemAttrs> attrsMap = new ArrayList<>(attrsLayout.getChildCount());
            for (int i = 0; i < attrsLayout.getChildCount(); i++) {
                // Rows are read in layout order; index i pairs with attrIds.get(i) because
                // generateFields filled both in step. Empty rows are skipped and send nothing.
                ErrorEditText attrEdit = (ErrorEditText)  attrsLayout.getChildAt(i).findViewById(R.id.edit_object_attr);
                int lenAttr = attrEdit.getText().toString().trim().length();

                try {
                    if (lenAttr != 0) {
                        // The tag is the attribute type stored by generateFields; it can be an
                        // Integer or a string, so it goes through toString and parseInt.
                        Integer attrType= Integer.parseInt(attrEdit.getTag().toString());
                        switch (attrType) {

                            case 5:
                                // Date rows are parsed from dd.MM.yyyy in the default time zone
                                // and sent as epoch seconds. A parse giving 1500000000000 ms is
                                // sent as "1500000000".
                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                                Date date = sdf.parse(attrEdit.getText().toString());
                                attrsMap.add(new ItemAttrs(attrIds.get(i) + "", date.getTime() / 1000 + ""));
                                break;
                            default:
                                attrsMap.add(new ItemAttrs(attrIds.get(i) + "", attrEdit.getText().toString()));
                                break;
                        }
                    }
                }catch(Exception er){

                }
            }
            itemObjects.setAttrsMap(attrsMap);
        }

        // This activity is the listener, so the result arrives at queryJustResult.
        RequestSaveObject request = new RequestSaveObject(this);
        request.setAddData(itemObjects);
        // For each slot, a photo equal to its starting path passes null, and a changed path passes
        // the new local path. An empty slot also passes null.
        if (itemObjects.getPhoto() != null  && !itemObjects.getPhoto().isEmpty()) {
            if (startPhotoPath != null && startPhotoPath.equals(itemObjects.getPhoto())) {
                // не изменяли изображение
                request.setImages(null);
            }else {
                // загрузили новое изображение
                request.setImages(itemObjects.getPhoto());
            }
        }else {
            request.setImages(null);
        }
        if (itemObjects.getPhoto2() != null  && !itemObjects.getPhoto2().isEmpty()) {
            if (startPhoto2Path != null && startPhoto2Path.equals(itemObjects.getPhoto2())) {
                // не изменяли изображение
                request.setImages(null);
            }else {
                // загрузили новое изображение
                request.setImages(itemObjects.getPhoto2());
            }
        }else {
            request.setImages(null);
        }

        if (itemObjects.getPhoto3() != null  && !itemObjects.getPhoto3().isEmpty()) {
            if (startPhoto3Path != null && startPhoto3Path.equals(itemObjects.getPhoto3())) {
                // не изменяли изображение
                request.setImages(null);
            }else {
                // загрузили новое изображение
                request.setImages(itemObjects.getPhoto3());
            }
        }else {
            request.setImages(null);
        }

        if (itemObjects.getPhoto4() != null  && !itemObjects.getPhoto4().isEmpty()) {
            if (startPhoto4Path != null && startPhoto4Path.equals(itemObjects.getPhoto4())) {
                // не изменяли изображение
                request.setImages(null);
            }else {
                // загрузили новое изображение
                request.setImages(itemObjects.getPhoto4());
            }
        }else {
            request.setImages(null);
        }

        if (itemObjects.getPhoto5() != null  && !itemObjects.getPhoto5().isEmpty()) {
            if (startPhoto5Path != null && startPhoto5Path.equals(itemObjects.getPhoto5())) {
                // не изменяли изображение
                request.setImages(null);
            }else {
                // загрузили новое изображение
                request.setImages(itemObjects.getPhoto5());
            }
        }else {
            request.setImages(null);
        }
        request.execute();
    }

    /**
     * Hides the soft keyboard for whichever view has focus; it does nothing when no view is
     * focused.
     */
    private void hideKeyBoard() {
        View view = this.getCurrentFocus();
        if (view!=null){
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Marks every invalid field at once, then shows a single toast. Name, city, type and subtype
     * are required. Email and phone are optional but must be valid when given.
     */
    private boolean checkFields() {
        boolean flagResult = true;

        String name = nameEdit.getText().toString().trim();
        String city = cityEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();


        if (name.equals("")) {
            nameEdit.setError(true);
            flagResult = false;
        } else {
            nameEdit.setError(false);
        }

        if (city.equals("")) {
            cityEdit.setError(true);
            flagResult = false;
        } else {
            cityEdit.setError(false);
        }

        if (typeSpinner.getSelectedItemPosition() < 1) {
            typeSpinner.setError(true);
            flagResult = false;
        } else {
            typeSpinner.setError(false);
        }

        if (subtypeSpinner.getSelectedItemPosition() < 1) {
            subtypeSpinner.setError(true);
            flagResult = false;
        } else {
            subtypeSpinner.setError(false);
        }

        // Email and phone errors mark the field but do not clear flagResult here; the toast chain
        // below decides the result for them.
        if (!email.equals("") && !Utils.isValidEmail(email)) {

            emailEdit.setError(true);
        } else {
            emailEdit.setError(false);
        }

        if (!phone.equals("")) {
            // A phone shorter than 11 characters is rejected, e.g. "+7" (2) or "+7999123456" (11
            // is accepted).
            if (phone.length() < 11) {
                phoneEdit.setError(true);
            } else {
                phoneEdit.setError(false);
            }
        } else {
            phoneEdit.setError(false);
        }


        // Only one toast is shown, in priority order: missing required fields, then bad email,
        // then bad phone. Email and phone errors fail the check only when every required field is
        // present.
        if (!flagResult) {
            Toast.makeText(this, getString(R.string.error_empty_fileds), Toast.LENGTH_SHORT).show();
        } else if (!email.equals("") && !Utils.isValidEmail(email)) {
            Toast.makeText(this, getString(R.string.error_valid_email), Toast.LENGTH_SHORT).show();
            flagResult = false;
        } else if (!phone.equals("") && phone.length() < 11) {
            Toast.makeText(this, getString(R.string.error_valid_phone), Toast.LENGTH_SHORT).show();
            flagResult = false;
        }

        return flagResult;
    }

    @Override
    public void queryJustResult(int mainError, String mainMessage, String Tag) {

        // The server message may contain HTML; it is turned into plain trimmed text before being
        // shown.
        Spanned spmainMessage = Html.fromHtml(mainMessage);
        String  s = "";
            s +=new String(spmainMessage.toString()).trim();
        // A successful save of a new object shows the server message, replaced by a fixed English
        // text when the English resource flag is set. Edits get no toast on success.
        if (mainError==0 && itemObjects.getId()==0){
            if (getResources().getBoolean(R.bool.lang_eng))
            {
                s="Dear User\n" +
                   "Data sent for moderation";
            }
            Utils.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
        }
        // On error the save button and its progress view are restored so the user can retry. On
        // success the screen closes with RESULT_OK for the caller.
        if (mainError!=0){
            saveButton.setEnabled(true);
            ((View)saveButton.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
            Utils.showToast(getApplicationContext(), s, Toast.LENGTH_LONG);
        } else {
            MyAnalitics.newInstance().sendEventAddObject(itemObjects.getTitle());
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Handles picked photos only when the result is RESULT_OK. The 890 check below runs for any
     * result code.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ImageView selectedImage = null;


            String path ;
            File file ;
            // When the shared camera file exists the photo came from the camera, so its path is
            // used directly. Otherwise the path is resolved from the returned gallery Uri and may
            // be null.
            if (!GetImageUser.picFile.exists()){ // если не сделали фото, значит из галереи
                path=getPathFromGalleryData(data);
                file = path != null ? new File(path) : null;
            }else{
                path=GetImageUser.picFile.getPath();
                file=GetImageUser.picFile;
            }
            // Stores the path in the slot's field and clears that slot's delete flag, so picking a
            // new photo cancels an earlier delete.
            switch (requestCode) {
                case REQUEST_PHOTO:
                    itemObjects.setPhoto(path);
                    itemObjects.setDeletePhoto(false);
                    selectedImage = photoImage;
                    break;
                case REQUEST_PHOTO_2:
                    itemObjects.setPhoto2(path);
                    itemObjects.setDeletePhoto2(false);
                    selectedImage = photoImage2;
                    break;
                case REQUEST_PHOTO_3:
                    itemObjects.setPhoto3(path);
                    itemObjects.setDeletePhoto3(false);
                    selectedImage = photoImage3;
                    break;
                case REQUEST_PHOTO_4:
                    itemObjects.setPhoto4(path);
                    itemObjects.setDeletePhoto4(false);
                    selectedImage = photoImage4;
                    break;
                case REQUEST_PHOTO_5:
                    itemObjects.setPhoto5(path);
                    itemObjects.setDeletePhoto5(false);
                    selectedImage = photoImage5;
                    break;
            }


            // A null path or a GIF path is not shown and produces a format toast. The path has
            // already been stored in itemObjects at that point.
            if ( path != null&& !path.contains(".gif")) {

                Picasso.with(this).load(file).fit().centerInside()
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.ic_add_photo)
                        .into(selectedImage);
            } else {
                Toast.makeText(this, getString(R.string.uncorrected_image_format), Toast.LENGTH_SHORT).show();

            }
        }

        // A child screen returning code 890 is passed on to this screen's caller and the screen
        // closes.
        if (requestCode == 890) {
            setResult(890);
            finish();
        }
    }

    /**
     * Opens the image picker for the tapped slot, or the load-or-delete dialog if the slot already
     * has a photo. Storage permission is checked only on API 16 and up, where
     * READ_EXTERNAL_STORAGE exists.
     */
    public void onClickAddPhoto(View v){
        boolean notHasPermission = false;
        if (Build.VERSION.SDK_INT >= 16) {
            notHasPermission = (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
        }
        // When permission is missing it is requested with code 1 and no picker opens; the user has
        // to tap the slot again after granting.
        if (notHasPermission) {
            if (Build.VERSION.SDK_INT >= 16) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        } else {

            // The view id selects the request code, so onActivityResult routes the image back to
            // the right slot.
            int requestCode = 0;
            if (v.getId() == R.id.image_edit_object) {
                requestCode = REQUEST_PHOTO;
                if (itemObjects.getPhoto() != null && !itemObjects.getPhoto().equals("")) {
                    showLoadOrDeletePhotoAlert(v, requestCode);
                    return;
                }
            }else if (v.getId() == R.id.image_edit_object_photo2) {
                requestCode = REQUEST_PHOTO_2;
                if (itemObjects.getPhoto2() != null && !itemObjects.getPhoto2().equals("")) {
                    showLoadOrDeletePhotoAlert(v, requestCode);
                    return;
                }
            } else if (v.getId() == R.id.image_edit_object_photo3) {
                requestCode = REQUEST_PHOTO_3;
                if (itemObjects.getPhoto3() != null && !itemObjects.getPhoto3().equals("")) {
                    showLoadOrDeletePhotoAlert(v, requestCode);
                    return;
                }
            } else if (v.getId() == R.id.image_edit_object_photo4) {
                requestCode = REQUEST_PHOTO_4;
                if (itemObjects.getPhoto4() != null && !itemObjects.getPhoto4().equals("")) {
                    showLoadOrDeletePhotoAlert(v, requestCode);
                    return;
                }
            }else if (v.getId() == R.id.image_edit_object_photo5) {
                requestCode = REQUEST_PHOTO_5;
                if (itemObjects.getPhoto5() != null && !itemObjects.getPhoto5().equals("")) {
                    showLoadOrDeletePhotoAlert(v, requestCode);
                    return;
                }
            }

            startActivityForResult(GetImageUser.getPickImageIntent(this), requestCode);
        }
    }

    /**
     * Item 0 picks a new photo with the slot's request code. Item 1 sets the slot's delete flag
     * and shows the add-photo placeholder; the stored path is kept.
     */
    private void showLoadOrDeletePhotoAlert (View view, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] actions = {getString(R.string.edit_load_photo), getString(R.string.edit_delete_photo)};
        builder.setTitle(getString(R.string.edit_select_action));
        builder.setItems(actions, (dialog, item) -> {
            switch (item) {
                case 0:
                    startActivityForResult(GetImageUser.getPickImageIntent(this), requestCode);
                    break;

                case 1:
                    ImageView imageView = null;
                    // Maps the tapped view to its delete flag and ImageView.
                    switch (view.getId()) {
                        case R.id.image_edit_object:
                            itemObjects.setDeletePhoto(true);
                            imageView = photoImage;
                            break;
                        case R.id.image_edit_object_photo2:
                            itemObjects.setDeletePhoto2(true);
                            imageView = photoImage2;
                            break;
                        case R.id.image_edit_object_photo3:
                            itemObjects.setDeletePhoto3(true);
                            imageView = photoImage3;
                            break;
                        case R.id.image_edit_object_photo4:
                            itemObjects.setDeletePhoto4(true);
                            imageView = photoImage4;
                            break;
                        case R.id.image_edit_object_photo5:
                            itemObjects.setDeletePhoto5(true);
                            imageView = photoImage5;
                            break;
                    }
                    // Every slot's placeholder is drawn circle-cropped here, unlike the photo
                    // loads in setData.
                    Picasso.with(this).load(R.drawable.ic_add_photo)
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
     * Resolves a gallery Uri to a file path through the MediaStore DATA column, reading the first
     * row of the query. A provider that gives no cursor, no row or no such column yields null.
     */
    public String getPathFromGalleryData(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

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
     * The home arrow goes through onBackPressed, so it follows the same result-code rule as the
     * back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Coming from the Information transfer, back closes with result code 890 instead of the
     * default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (transferType == Transfers.Information){
            setResult(890);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the screen-view analytics event each time the screen comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyAnalitics.newInstance().sendScreenAddObject();
    }

    /**
     * Receives the loaded object in edit mode. On error the form stays hidden and the error text
     * is shown. On success it records the starting photo paths, then loads types, since setData
     * needs both.
     */
    private RequestListenerJustObject requestListenerLoadObject = new RequestListenerJustObject() {
        @Override
        public void queryJustResultObj(int mainError, String mainMessage, Object obj, String Tag) {
            final ItemObjects data = (ItemObjects) obj;
            if (mainError != 0) {
                Toast.makeText(getApplicationContext(), mainMessage, Toast.LENGTH_SHORT).show();
                progressImage.setVisibility(View.GONE);
                errorText.setText(getString(R.string.text_error_not_data));
                errorText.setVisibility(View.VISIBLE);
            } else {
                // The loaded object replaces the empty model, so its id, types, attributes and
                // photo fields all carry into setData and saveObject.
                itemObjects = data;
                startPhotoPath = itemObjects.getPhoto();
                startPhoto2Path = itemObjects.getPhoto2();
                startPhoto3Path = itemObjects.getPhoto3();
                startPhoto4Path = itemObjects.getPhoto4();
                startPhoto5Path = itemObjects.getPhoto5();
                loadTypes();
            }
        }
    };

    /**
     * The result arrives at queryJustResultObjects because this activity is the listener.
     */
    private void loadTypes () {
        getTypesTask = new GetTypes(this);
        getTypesTask.execute();
    }

    /**
     * Receives the type tree. On success it reveals the form and fills it; the list is cast to
     * ItemTypes as GetTypes supplies it.
     */
    @Override
    public void queryJustResultObjects(int mainError, String mainMessage, List<?> obj, String Tag) {
        if (mainError != 0) {
            showError(mainMessage);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            progressImage.setVisibility(View.GONE);
            itemTypesList = (List<ItemTypes>) obj;
            setData();

        }
    }

    /**
     * Hides both the form and the progress view, and shows the message inline. A toast is added
     * only for a non-empty message.
     */
    private void showError(String text) {
        scrollView.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);
        errorText.setText(text);
        errorText.setVisibility(View.VISIBLE);
        if (text != null && !text.isEmpty())
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
