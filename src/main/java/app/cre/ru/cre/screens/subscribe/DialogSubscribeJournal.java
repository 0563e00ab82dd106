/*
 * Shows a dialog that collects name, phone and email for a journal subscription and posts them to
 * a server. The month value passed to newInstance is kept in the arguments, read in onCreate, and
 * sent both to analytics and as the type field of the request. onCreateView fills the fields from
 * the stored user data and wires the buttons, and onResume sizes the window. OK hides the
 * keyboard, validates through checkFileds and, if that passes, starts a RequestJust with this
 * fragment as listener. Its reply arrives in queryJustResult, which closes this dialog and shows
 * the server message in a plain alert.
 */
package app.cre.ru.cre.screens.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.just.RequestJust;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ErrorEditText;

public class DialogSubscribeJournal  extends DialogFragment implements RequestListnerJust {

  /**
   * Set in onAttach and used later for resources, the window manager, the keyboard service and the
   * result alert, so those paths run only while the fragment is attached.
   */
  private AppCompatActivity act;
  public Button btnOkay,btnCancel;
  public ErrorEditText edName,edPhone,edEmail;
  private TextView txError;
  /**
   * Stays 0 when the fragment was built without arguments.
   */
  private int mouth =0;

  /**
   * The value goes into the arguments bundle under the key "mounth", which onCreate reads back, so
   * it survives the fragment being re-created.
   */
  public static DialogSubscribeJournal newInstance(int mounth){
    DialogSubscribeJournal f = new DialogSubscribeJournal();
    Bundle bundle = new Bundle();
    bundle.putInt("mounth",mounth);
    f.setArguments(bundle);
    return f;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.dialog);
    if(getArguments()!=null){
      mouth = getArguments().getInt("mounth");
    }
  }
  public void onAttach(Context context) {
    super.onAttach(context);
    this.act = (AppCompatActivity) context;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Inflated without a parent, so the root's layout size is not applied; the window size is set
    // in onResume instead.
    View v = inflater.inflate(R.layout.dialog_subscribe_journal, null);

    btnOkay = (Button) v.findViewById(R.id.btnOk);
    btnCancel = (Button) v.findViewById(R.id.btnCancel);
    txError = (TextView) v.findViewById(R.id.tx_error);
    edName = (ErrorEditText) v.findViewById(R.id.ed_name);
    edPhone = (ErrorEditText) v.findViewById(R.id.ed_phone);
    edEmail = (ErrorEditText) v.findViewById(R.id.ed_email);

    // Only non-empty stored values are copied in, so missing data leaves the field blank for the
    // user to fill.
    String name = Users.getUserName();
    String phone = Users.getUserPhone();
    String email = Users.getUserEmail();
    if(name!=null && !name.isEmpty()){
      edName.setText(name);
    }
    if(phone!=null && !phone.isEmpty()){
      edPhone.setText(phone);
    }
    if(email!=null && !email.isEmpty()){
      edEmail.setText(email);
    }
    edPhone.setFilters(new InputFilter[]{
        new InputFilter.LengthFilter(15)
    });
    // The first touch on an empty phone field inserts "+7"; returning false lets the normal touch
    // handling (focus, cursor) still run.
    edPhone.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if(edPhone.getText().toString().length()==0) {
          edPhone.setText("+7");
        }
        return false;
      }
    });
    btnOkay.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        sendRequest();
      }
    });
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Phones get a full-width dialog; otherwise the width is two thirds of the screen, e.g. a 1200
    // px wide display gives 1200 / 1.5 = 800 px.
    if (act.getResources().getBoolean(R.bool.is_phone)) {
      WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      getDialog().getWindow().setAttributes(params);
    } else {
      Display display = act.getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
      params.width = (int) (size.x/1.5);
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      getDialog().getWindow().setAttributes(params);
    }
    super.onResume();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Nothing is sent when validation fails; checkFileds has already shown the reason in txError.
   */
  private void sendRequest(){
    hideSoftKeyboard(getView());
    if(checkFileds()) {
      MyAnalitics.newInstance().sendEventSubscribeJournal(mouth);
      txError.setVisibility(View.GONE);
      String name = edName.getText().toString();
      String phone = edPhone.getText().toString();
      String email = edEmail.getText().toString();
      char x = 38;
      // Each value is URL-encoded and the pairs are joined with x, e.g. name "Ann Lee" becomes
      // "name=Ann%20Lee" followed by x and the phone pair.
      String out = "name="+Uri.encode(name) +x+"phone="+Uri.encode(phone)+x+"email="+Uri.encode(email)+x+"type="+mouth;
      new RequestJust(this, "POST", "https://api.magazine.example/api10/SubscribeProcess",
          "GET_JOURNAL_SUB ", out).execute();
    }
  }
  /**
   * The first pass marks each empty field and clears flagResult; only emptiness decides
   * flagResult, email format and phone length are checked afterwards.
   */
  private boolean checkFileds(){
    boolean flagResult = true;
    String name = edName.getText().toString();
    String phone = edPhone.getText().toString();
    String email = edEmail.getText().toString();

    if(name.equals("")){
      edName.setError(true);
      flagResult =false;
    }
    else{
      edName.setError(false);
    }

    if(phone.equals("")){
      edPhone.setError(true);
      flagResult =false;
    }
    else{
      edPhone.setError(false);
    }

    if(email.equals("")){
      edEmail.setError(true);
      flagResult =false;
    }
    else{
      edEmail.setError(false);
    }

    // This second pass overwrites the highlight from the empty check, so the final highlight of
    // email and phone reflects format and length.
    if(!Utils.isValidEmail(email)){
      edEmail.setError(true);
    }
    else{
      edEmail.setError(false);
    }
    // With the "+7" prefix, "+79123456789" (12 chars) passes while "+7912" (5 chars) is marked.
    if(phone.length()<11){
      edPhone.setError(true);
    }
    else{
      edPhone.setError(false);
    }
    // Only one message is shown, in this priority: empty fields, then invalid email, then short
    // phone; e.g. an empty name plus a bad email shows only the empty-fields text.
    if(!flagResult){
      txError.setVisibility(View.VISIBLE);
      txError.setText(getString(R.string.error_empty_fileds));
      return false;
    }

    if(!Utils.isValidEmail(email)){
      txError.setVisibility(View.VISIBLE);
      txError.setText(getString(R.string.error_valid_email));
      return false;
    }
    if(!phone.equals("") && phone.length()<11){
      txError.setVisibility(View.VISIBLE);
      txError.setText(getString(R.string.error_valid_phone));
      return false;
    }
    return true;
  }

  @Override
  public void queryJustResult(int error, String message,String type) {
    // a reply that comes after the dialog was closed shows nothing
    if (!isAdded()) return;
    // Any reply, error or success, closes the form; the error code and type are not inspected.
    dismiss();
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which){
          case DialogInterface.BUTTON_POSITIVE:
            //Yes button clicked
            break;

          case DialogInterface.BUTTON_NEGATIVE:
            //No button clicked
            break;
        }
      }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(act);
    // Concatenation turns a null message into the text "null" instead of failing; the alert is
    // built on the activity because this fragment is being dismissed.
    builder.setMessage(""+message).setNegativeButton(getString(R.string.close_text), dialogClickListener)
        .show();
  }


  /**
   * Прячем клавиатуру
   * @param v view с которой моментально в пустоту шлепнется клава
   */
  private void hideSoftKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }


}
