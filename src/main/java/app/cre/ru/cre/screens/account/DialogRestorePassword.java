/*
 * Asks for an email address and sends a password-restore request for it. Okay hides the keyboard
 * and validates the address: an invalid one shows an error under the field, while a valid one is
 * POSTed through RequestJust with this dialog as the listener. queryJustResult then closes the
 * dialog and shows the server's message in an alert. Cancel simply dismisses.
 */
package app.cre.ru.cre.screens.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.just.RequestJust;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.customviews.ErrorEditText;

public class DialogRestorePassword extends DialogFragment implements RequestListnerJust {

    public ErrorEditText editText;
    public Button btnCancel;
    public Button btnOkay;
    private AppCompatActivity act;
    private TextView txError;

    public static DialogRestorePassword newInstance() {
        return new DialogRestorePassword();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, styled by R.style.dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; it supplies the keyboard service and the context
        // for the result alert.
        act = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_restore, null);
        txError = (TextView) v.findViewById(R.id.tx_error);
        btnOkay = (Button) v.findViewById(R.id.btnOk);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        editText = (ErrorEditText) v.findViewById(R.id.ed_email_dialog_restore);

        btnOkay.setOnClickListener(new View.OnClickListener() {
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
        // Applied in onResume because the dialog window exists by then; it stretches the dialog to
        // full width and sizes its height to the content.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void sendRequest() {
        hideSoftKeyboard(getView());
        // The error text, the field's error state and the request are all driven by this single
        // check.
        if (!Utils.isValidEmail(editText.getText().toString())) {
            txError.setVisibility(View.VISIBLE);
            txError.setText(getString(R.string.email_bad_text_alert));
            // Marks the field in its error state; the valid branch clears it, so a corrected
            // address loses the mark.
            editText.setError(true);
        } else {
            editText.setError(false);
            txError.setVisibility(View.GONE);
            // The address is placed unchanged into the form body as "email=" followed by the typed
            // text.
            new RequestJust(this, "POST",
                    "https://restore.example/api10/UserPassRestore",
                    "RESTORE_PASS ",
                    "email=" + editText.getText().toString()).execute();
        }
    }

    @Override
    public void queryJustResult(int error, String message, String type) {
        // Dismisses on any reply, success or failure. The alert is built on the activity, so it
        // outlives this dialog. A reply that comes after the dialog was closed shows nothing.
        if (!isAdded()) return;
        dismiss();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both branches are empty, so pressing the button only closes the alert.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage("" + message)
                .setNegativeButton(getResources().getString(R.string.close_text), dialogClickListener)
                .show();
    }

    private void hideSoftKeyboard(View v) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment root's window token, so the keyboard closes for whichever field has
        // focus.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
