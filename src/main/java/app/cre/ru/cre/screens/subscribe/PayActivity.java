/*
 * Screen that runs a store subscription purchase and then reports it to the server. It is opened
 * through startActivity with the month count, price, product id and the screen it came from. The
 * subscribe button starts the purchase through the shared helper held by SubscribeActivity, and
 * onActivityResult must hand results back to that helper for the purchase callback to fire. On a
 * successful purchase of a known plan the callback updates SubscribeActivity's static subscription
 * state, posts the order to the server, reloads info, marks the purchase locally and then either
 * returns to MainActivity or finishes with result 890.
 */
package app.cre.ru.cre.screens.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.just.RequestJust;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.internet.utils.GetInfo;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.fontviews.CustomFontTextView;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;
import app.cre.ru.cre.utilities.inappbilling.IabHelper;
import app.cre.ru.cre.utilities.inappbilling.IabResult;
import app.cre.ru.cre.utilities.inappbilling.Purchase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

public class PayActivity extends AppCompatActivity {

  /**
   * Stays Default unless the intent carries the origin extra; only Information changes where a
   * successful purchase leads.
   */
  private Transfers mFromScreen = Transfers.Default;

  /**
   * Extras written here are read back in onCreate under the same keys; the 890 request code
   * matches the result code set after a successful purchase.
   */
  public static void startActivity(AppCompatActivity context, int payMonth, int cost, String mSelectedSubscriptionPeriod,
                                   Transfers fromScreen) {
    Intent intent = new Intent(context, PayActivity.class);
    intent.putExtra("pay", payMonth);
    intent.putExtra("cost", cost);
    intent.putExtra("mSelectedSubscriptionPeriod", mSelectedSubscriptionPeriod);
    intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
    context.startActivityForResult(intent, 890);
  }

  private CustomFontTextView txElectro;

  private Button btnGetSub;
  private int month = 0;
  private int cost = 0;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay);

    // enable up button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    SpannableString s = new SpannableString(getString(R.string.screenPay));
    s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    setTitle(s);
    String transferStr = getIntent().getStringExtra(Transfers.TRANF_TYPE_FROM);
    if (transferStr != null) {
      mFromScreen = Transfers.getEnum(transferStr);
    }

    txElectro = (CustomFontTextView) findViewById(R.id.tx_electro_text);
    // Terms text comes from the stored info and is rendered as HTML, with images resolved against
    // the given base address.
    txElectro.setHtml(new ItemInfo().getSubscribe_terms(), new HtmlHttpImageGetter(txElectro, "http://www.magazine.example", true));

    btnGetSub = ((Button) findViewById(R.id.btn_sub));

    // Missing extras fall back to 0 for month and cost, which are then sent as-is in the server
    // report.
    month = getIntent().getIntExtra("pay", 0);
    cost = getIntent().getIntExtra("cost", 0);
    mSelectedSubscriptionPeriod = getIntent().getStringExtra("mSelectedSubscriptionPeriod");

    findViewById(R.id.btn_sub).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickSubscribe();
      }
    });

    findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickCancel();
      }
    });
  }

  /**
   * The button is disabled and the progress view in the same parent is shown before the flow
   * starts; the listener re-enables them on failure or after the server chain finishes.
   */
  public void onClickSubscribe() {
    try {
      MyAnalitics.newInstance().sendEventPayTap(month);
      btnGetSub.setEnabled(false);
      ((View) btnGetSub.getParent()).findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);
      // Uses the static helper owned by SubscribeActivity, so that helper must already be set up;
      // request code 10001 and an empty developer payload are passed.
      SubscribeActivity.mHelper.launchPurchaseFlow(this, mSelectedSubscriptionPeriod, IabHelper.ITEM_TYPE_SUBS,
              null, 10001, mPurchaseFinishedListener, "");
    } catch (IabHelper.IabAsyncInProgressException e) {
      // Thrown when another helper operation is still running; the user gets a short toast.
      Log.e("InAppBilling", "onClickSubscribe: e = " + e);
      Toast.makeText(this, getString(R.string.pay_error_alert), Toast.LENGTH_SHORT).show();
    }
  }

  public void onClickCancel() {
    mSelectedSubscriptionPeriod = ""; // resetting
    // finally, finish this activity and return to previous one
    finish();
  }

  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener
          mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    // Called by the helper once the purchase ends; each branch sends a pay-error or pay-success
    // analytics event.
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d("InAppBilling", "Purchase finished: " + result + ", purchase: " + purchase);
      // If the helper has been released, the callback only reports the error and leaves the button
      // and progress as they are.
      if (SubscribeActivity.mHelper == null) {
        MyAnalitics.newInstance().sendEventPayError();
        return;
      }

      else if (result.isFailure()) {
        btnGetSub.setEnabled(true);
        ((View) btnGetSub.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
        MyAnalitics.newInstance().sendEventPayError();
        Log.e("InAppBilling", "Error purchasing: " + result);
        return;
      }
      else if (!SubscribeActivity.verifyDeveloperPayload(purchase)) {
        btnGetSub.setEnabled(true);
        ((View) btnGetSub.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
        MyAnalitics.newInstance().sendEventPayError();
        Log.e("InAppBilling", "Error purchasing. Authenticity verification failed.");
        return;
      }
      else {
        MyAnalitics.newInstance().sendEventPaySuccess();
        Log.d("InAppBilling", "Purchase successful.");

        // Only these three product ids lead to the server report and navigation; any other
        // successful purchase stops after the log line.
        if(purchase.getSku().equals("subscribe_3_months")
                ||purchase.getSku().equals("subscribe_6_months")
                ||purchase.getSku().equals("subscribe_12_months")) {
          Log.d("InAppBilling", "Infinite subscription purchased.");
          Toast.makeText(PayActivity.this,getString(R.string.thanks_subscribe),Toast.LENGTH_SHORT).show();
          // Static fields on SubscribeActivity are updated so other screens see the new
          // subscription without a fresh query.
          SubscribeActivity.mSubscribedToInfiniteNews = true;
          SubscribeActivity.mAutoRenewEnabled = purchase.isAutoRenewing();
          SubscribeActivity.mSubscribeMonthsSku = purchase.getSku();

          String orderId = purchase.getOrderId();
          mSelectedSubscriptionPeriod = ""; // resetting


          // The purchase date is sent as two-digit day and month plus four-digit year, joined with
          // dots.
          SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
          String currentDateandTime = sdf.format(new Date());
          // The order report is followed by a GetInfo reload; the reload runs whatever error the
          // report returns.
          new RequestJust(new RequestListnerJust() {
            @Override
            public void queryJustResult(int error, String message , String type) {

                new GetInfo(new RequestListnerJust() {
                  @Override
                  public void queryJustResult(int error, String message, String type) {
                    // Marks the purchase locally once the info reload completes, again without
                    // checking its error.
                    new ItemInfo().setPurchased(1);
                    btnGetSub.setEnabled(true);
                    ((View) btnGetSub.getParent()).findViewById(R.id.pr_btn).setVisibility(View.GONE);
                    // From Information the task is cleared back to MainActivity; otherwise the
                    // caller receives result code 890, matching the request code used in
                    // startActivity.
                    if (mFromScreen == Transfers.Information) {
                      Intent intent = new Intent(PayActivity.this, MainActivity.class);
                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                              | Intent.FLAG_ACTIVITY_NEW_TASK);
                      startActivity(intent);
                      finish();
                    } else {
                      setResult(890);
                      finish();
                    }
                  }
                }).execute();
              }

        }, "POST","http://api.magazine.example/api10/SubscribeStoreAppProcess","SEND_PAY ",
          "subs_source=2&subscribe_time="+currentDateandTime
              +"&subscribe_length="+month
              +"&price="+cost
              +"&os_type=android"
              +"&orderId="+orderId).execute();
        }

      }
    }
  };


  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("InAppBilling", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

    // With no helper, results are dropped, including ones unrelated to billing.
    if (SubscribeActivity.mHelper == null) return;

    // Pass on the activity result to the helper for handling
    if (!SubscribeActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled, so handle it ourselves (here's where you'd
      // perform any handling of activity results not related to in-app
      // billing...
      super.onActivityResult(requestCode, resultCode, data);
    }
    else {
      Log.d("InAppBilling", "onActivityResult handled by IABUtil.");
    }
  }


  /**
   * The home arrow behaves like Back; the call still falls through to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MyAnalitics.newInstance().sendScreenPay();
  }

  /**
   * Product id of the selected plan, taken from the intent and cleared on cancel and after a
   * successful known purchase.
   */
  private String mSelectedSubscriptionPeriod;
}
