/*
 * Lets the user pick a city, an object type, a subtype and an area range, then posts the choice as
 * a sticky EventBus filter event and closes. On open it loads cities, then loads types only once
 * the cities have arrived. Only then does it fill the spinners; a failure in either step shows the
 * error view instead of the form. Earlier choices can come in through intent extras and are
 * restored. Position 0 means "no choice" because every spinner list starts with a placeholder
 * entry. flagKostilSpinner carries a restored subtype across the asynchronous type-selection
 * callback so it is applied only once.
 */
package app.cre.ru.cre.screens.objects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.just.RequestListenerJustCities;
import app.cre.ru.cre.internet.just.RequestListenerJustObjects;
import app.cre.ru.cre.internet.objects.GetCities;
import app.cre.ru.cre.internet.objects.GetTypes;
import app.cre.ru.cre.items.ItemCity;
import app.cre.ru.cre.items.ItemTypes;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ErrorSpinner;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.eventbus.EventOneObject;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Фильтр объектов
 */
public class FilterObjectActivity extends BaseAdsActivity {

    /**
     * Each spinner holds a placeholder at position 0, so a data index is always the selected
     * position minus one.
     */
    private ErrorSpinner typeSpinner, subtypeSpinner, citySpinner;
    private EditText fromArea, toArea;
    private Button filterButton;
    private ProgressImage progressImage;
    private TextView errorText;
    private LinearLayout content;

    /**
     * The running tasks are kept so onDestroy can detach their listeners.
     */
    private GetTypes getTypesTask;
    private GetCities getCityTask;

    private List<ItemTypes> itemTypesList;
    private List<ItemCity> itemCityList;

    private Transfers transferType=Transfers.Default;

    /**
     * Values restored from the intent. 0 means no selection for the positions and no bound for the
     * areas.
     */
    private int posCity=0, posType=0, posSubType=0, from=0, to=0;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context,FilterObjectActivity.class);
        context.startActivity(intent);
    }

    /**
     * The event's pos fields are spinner positions (data index plus one), as written by
     * onClickSave, so they can be passed back unchanged to restore the form.
     */
    public static void startActivity(Context context, EventOneObject event) {
        Intent intent = new Intent(context,FilterObjectActivity.class);
        intent.putExtra("city", event.posCity);
        intent.putExtra("type", event.posType);
        intent.putExtra("subtype", event.posSubType);
        intent.putExtra("from", event.getArea_from());
        intent.putExtra("to", event.getArea_to());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_filter_object);

        showAds=false;

//разрешаем Activity показывать кнопку
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each extra defaults to 0 when the screen is opened without an event, which leaves every
        // spinner on its placeholder and both area fields empty.
        posCity = getIntent().getIntExtra("city",0);
        posType = getIntent().getIntExtra("type",0);
        posSubType = getIntent().getIntExtra("subtype",0);
        from = getIntent().getIntExtra("from",0);
        to = getIntent().getIntExtra("to",0);
        SpannableString s = new SpannableString(getResources().getString( R.string.filter_object ));
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        initViews();
        // Must run after initViews, because the load callbacks show and hide the views found
        // there.
        startDownload();


        MyAnalitics.newInstance().sendScreenFilterObject();

    }

    private void initViews() {
        this.typeSpinner = findViewById(R.id.sp_type_filter_object);
        this.subtypeSpinner = findViewById(R.id.sp_subtype_filter_object);
        // The subtype spinner stays disabled until a type is chosen or restored.
        subtypeSpinner.setEnabled(false);
        this.citySpinner = findViewById(R.id.sp_city_filter_object);
        this.fromArea = findViewById(R.id.ed_from_area_filter_object);
        this.toArea = findViewById(R.id.ed_to_area_filter_object);
        this.filterButton = findViewById(R.id.btn_filter_filter_object);

        this.progressImage = findViewById(R.id.progress_edit_object);
        this.errorText = findViewById(R.id.text_edit_object_error);
        this.content = findViewById(R.id.content_filter_object);

        filterButton.setOnClickListener(this::onClickSave);
        // The listener only hides the keyboard the area fields may have opened. Returning false
        // lets the spinner still handle the touch and open its list.
        typeSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        hideKeyBoard();
                        return false;
                    }
                });
        subtypeSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        hideKeyBoard();
                        return false;
                    }
                });
    }

    /**
     * Hides both the form and the error and shows the progress image until setData or showError
     * replaces it.
     */
    private void startDownload() {
        content.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        progressImage.setVisibility(View.VISIBLE);

        loadCity();
    }

    private void loadCity() {
        getCityTask=new GetCities(new RequestListenerJustCities() {
            @Override
            public void queryJustResultCities(int error, String errorMsg, List<?> arrayListCities, String typeItem) {
                if (error>0) {
                    showError(errorMsg);
                } else {
                    // The cast is unchecked; the list element type depends on what GetCities
                    // delivers.
                    FilterObjectActivity.this.itemCityList=(List<ItemCity>)arrayListCities;
                    // Types are requested only after cities succeed, so setData always runs with
                    // both lists loaded.
                    loadTypes();
                }
            }
        });
    getCityTask.execute();
    }

    private void loadTypes() {
        getTypesTask=new GetTypes(new RequestListenerJustObjects() {
            @Override
            public void queryJustResultObjects(int error, String errorMsg, List<?> arrayListTypes, String typeItem) {
                if (error>0) {
                    showError(errorMsg);
                } else {
                    // Only a successful type load reaches setData; an error stops the chain in
                    // showError.
                    FilterObjectActivity.this.itemTypesList=(List<ItemTypes>)arrayListTypes;
                    setData();
                }
            }
        });
        getTypesTask.execute();
    }

    private void setData() {
        content.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);

        if (itemTypesList!=null) {
            // One extra slot for the placeholder. With 3 types the array has 4 entries, and
            // position 2 maps to itemTypesList index 1.
            String[] array = new String[itemTypesList.size() + 1];
            array[0] = getString(R.string.emptyfiled_filter_object);
            for (int c = 0; c < itemTypesList.size(); c++) {
                array[c + 1] = itemTypesList.get(c).getTitle();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_select, array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ArrayList<String> list = new ArrayList<>();
            ArrayAdapter<String> subtypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_select, list);
            subtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(adapter);
            // The restored type is selected before the listener below is attached. The flag lets
            // the first selection callback for that type also restore the subtype once the
            // children list exists.
            if (posType>0) {
                flagKostilSpinner=true;
                typeSpinner.setSelection(posType);
                subtypeSpinner.setEnabled(true);
            }
            subtypeSpinner.setAdapter(subtypeAdapter);

            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the placeholder type resets the subtype list to the placeholder
                    // alone and disables it.
                    if (position==0) {
                        subtypeAdapter.clear();
                        subtypeAdapter.add(getString(R.string.emptyfiled_filter_object));
                        subtypeSpinner.setAdapter(subtypeAdapter);
                        subtypeSpinner.setEnabled(false);
                    } else {
                        // Shifts past the placeholder. For example, position 3 is type index 2.
                        int subPosition=position-1;
                        // A type with no children list leaves the subtype spinner as it was.
                        if (itemTypesList.get(subPosition).getChildren()!=null) {
                            List<String> children= new ArrayList<>(itemTypesList.get(subPosition).getChildren().size()+1);
                            children.add(getString(R.string.emptyfiled_filter_object));
                            for (int c=0; c<itemTypesList.get(subPosition).getChildren().size(); c++) {
                                children.add(itemTypesList.get(subPosition).getChildren().get(c).getTitle());
                            }
                            subtypeAdapter.clear();
                            subtypeAdapter.addAll(children);
                            subtypeSpinner.setAdapter(subtypeAdapter);
                            subtypeSpinner.setEnabled(true);
                            // The flag is cleared on first use, so a later manual change of type
                            // does not reapply the restored subtype.
                            if (flagKostilSpinner) {
                                flagKostilSpinner=false;
                                if (posSubType>0) {
                                    subtypeSpinner.setSelection(posSubType);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (itemCityList!=null) {
            String[] array = new String[itemCityList.size() + 1];
            array[0] = getString(R.string.emptyfiled_filter_object);
            for (int c = 0; c < itemCityList.size(); c++) {
                array[c + 1] = itemCityList.get(c).getTitle();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_select, array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            citySpinner.setAdapter(adapter);
            // City positions use the same placeholder offset, so the restored position indexes the
            // same array.
            if (posCity>0) {
                citySpinner.setSelection(posCity);
            }
        }
        // A bound of 0 counts as unset, so the field stays empty rather than showing 0.
        if (from>0) {
            fromArea.setText(""+from);
        }
        if (to>0) {
            toArea.setText(""+to);
        }
    }

    /**
     * The message is always put in the error text. The toast appears only when the message is
     * non-null and non-empty.
     */
    private void showError(String message) {
        content.setVisibility(View.GONE);
        progressImage.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    public void onClickSave(View v) {
        // The placeholder gives -1 here, and every field whose index is -1 is left unset on the
        // event.
        int posCity = citySpinner.getSelectedItemPosition()-1;
        int posType = typeSpinner.getSelectedItemPosition()-1;
        int posSubType = subtypeSpinner.getSelectedItemPosition()-1;
        String from = fromArea.getText().toString();
        String to = toArea.getText().toString();

        EventOneObject eventOneObject = new EventOneObject();
        if (posCity>=0) {
            eventOneObject.setCity(itemCityList.get(posCity).getTitle());
        }
        if (posType>=0) {
            eventOneObject.setType1_id(itemTypesList.get(posType).getId());
        }
        if (posSubType>=0) {
            // The subtype index is looked up within the children of the chosen type, since the
            // subtype list was built from those children.
            eventOneObject.setType2_id(itemTypesList.get(posType).getChildren().get(posSubType).getId());
        }
        // Empty area fields leave the area bound unset on the event. The fields take digits only,
        // so a number that does not parse is past the int range and counts as the largest int.
        if (from!=null && from.length()>0) {
            try {
                eventOneObject.setArea_from(Integer.parseInt(from));
            } catch (NumberFormatException e) {
                eventOneObject.setArea_from(Integer.MAX_VALUE);
            }
        }
        if (to!=null && to.length()>0) {
            try {
                eventOneObject.setArea_to(Integer.parseInt(to));
            } catch (NumberFormatException e) {
                eventOneObject.setArea_to(Integer.MAX_VALUE);
            }
        }

        // Converts back to spinner positions for a later startActivity(context, event). Unselected
        // spinners become 0.
        eventOneObject.posCity=posCity+1;
        eventOneObject.posType=posType+1;
        eventOneObject.posSubType=posSubType+1;

        eventOneObject.setName("Filter");
        eventOneObject.setFilterOn(true);
        // Posted sticky, so a subscriber that registers after this activity finishes still
        // receives the filter.
        EventBus.getDefault().postSticky(eventOneObject);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners stops late task results from reaching views of the destroyed
        // activity.
        if (getTypesTask!=null) {
            getTypesTask.setListenerToNull();
        }
        if (getCityTask!=null) {
            getCityTask.setListenerToNull();
        }
    }

    /**
     * Set in setData when a restored type is selected, and cleared by the first type selection
     * that has children.
     */
    boolean flagKostilSpinner=false;
    private void hideKeyBoard() {
        // The keyboard is closed through the focused view's window token. If no view has focus,
        // nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like the back key, then the base handler still runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
