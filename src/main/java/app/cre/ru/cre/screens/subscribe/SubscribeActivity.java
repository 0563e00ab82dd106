package app.cre.ru.cre.screens.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.account.RequestPriceJournal;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.items.ItemPriceJournal;
import app.cre.ru.cre.screens.BaseActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;
import app.cre.ru.cre.utilities.inappbilling.IabHelper;
import app.cre.ru.cre.utilities.inappbilling.IabResult;
import app.cre.ru.cre.utilities.inappbilling.Inventory;
import app.cre.ru.cre.utilities.inappbilling.Purchase;

/**
 * Выбор подписки: электронная через Google Play (3, 6, 12 месяцев, оплата в PayActivity),
 * а при переходе из журнала ещё и печатная (заявка через DialogSubscribeJournal).
 */
public class SubscribeActivity extends BaseActivity implements RequestListenerJustObject {

    // ключ приложения в Google Play
    public static final String BASE64_PUBLIC_KEY = "";

    private static final String[] SKUS = {"subscribe_3_months", "subscribe_6_months", "subscribe_12_months"};
    private static final int[] MONTHS = {3, 6, 12};
    private static final int[] COSTS = {990, 1790, 2990};
    private static final int[] BUTTONS = {R.id.btn_sub_3, R.id.btn_sub_6, R.id.btn_sub_12};

    public static IabHelper mHelper;
    public static boolean mSubscribedToInfiniteNews = false;
    public static boolean mAutoRenewEnabled = false;
    public static String mSubscribeMonthsSku = "";

    private Transfers mFromScreen = Transfers.Default;
    private RequestPriceJournal requestPriceJournal;

    public static void startActivity(AppCompatActivity activity, Transfers fromScreen) {
        activity.startActivity(newIntent(activity, fromScreen));
    }

    /**
     * forResult: запуск с кодом 890, результат 890 (подписка оформлена) вернётся вызвавшему.
     */
    public static void startActivity(AppCompatActivity activity, Transfers fromScreen, boolean forResult) {
        if (forResult) activity.startActivityForResult(newIntent(activity, fromScreen), 890);
        else startActivity(activity, fromScreen);
    }

    public static void startActivity(AppCompatActivity activity, Fragment fragment, Transfers fromScreen, boolean forResult) {
        if (forResult) fragment.startActivityForResult(newIntent(activity, fromScreen), 890);
        else startActivity(activity, fromScreen);
    }

    private static Intent newIntent(AppCompatActivity activity, Transfers fromScreen) {
        Intent intent = new Intent(activity, SubscribeActivity.class);
        intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        return intent;
    }

    // покупки запускаются (PayActivity) с пустым developer payload
    public static boolean verifyDeveloperPayload(Purchase purchase) {
        return "".equals(purchase.getDeveloperPayload());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SpannableString s = new SpannableString(getString(R.string.screenPay));
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        mFromScreen = Transfers.getEnum(getIntent().getStringExtra(Transfers.TRANF_TYPE_FROM));

        ((TextView) findViewById(R.id.tx_subs_text)).setText(Html.fromHtml(new ItemInfo().getSubs_text()));

        for (int i = 0; i < SKUS.length; i++) {
            final int index = i;
            Button button = (Button) findViewById(BUTTONS[i]);
            button.setText(getString(R.string.subscribe_months_price, MONTHS[i], COSTS[i]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAnalitics.newInstance().sendEventGetSubscribeFromSubscribe();
                    PayActivity.startActivity(SubscribeActivity.this, MONTHS[index], COSTS[index], SKUS[index], mFromScreen);
                }
            });
        }

        if (mFromScreen == Transfers.Journal) {
            findViewById(R.id.lay_journal).setVisibility(View.VISIBLE);
            requestPriceJournal = new RequestPriceJournal(this);
            requestPriceJournal.execute();
        }

        mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null) return;
                if (!result.isSuccess()) {
                    Log.e("InAppBilling", "Problem setting up in-app billing: " + result);
                    Toast.makeText(SubscribeActivity.this, getString(R.string.pay_error_alert), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e("InAppBilling", "queryInventoryAsync: e = " + e);
                }
            }
        });
    }

    // Текущая подписка из Google Play; кнопки покупки доступны, только если её нет
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.e("InAppBilling", "Failed to query inventory: " + result);
                return;
            }
            mSubscribedToInfiniteNews = false;
            for (String sku : SKUS) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    mSubscribedToInfiniteNews = true;
                    mAutoRenewEnabled = purchase.isAutoRenewing();
                    mSubscribeMonthsSku = sku;
                }
            }
            for (int id : BUTTONS) findViewById(id).setEnabled(!mSubscribedToInfiniteNews);
        }
    };

    @Override
    public void queryJustResultObj(int error, String message, Object obj, String tag) {
        findViewById(R.id.pr_journal).setVisibility(View.GONE);
        if (error != 0) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        ItemPriceJournal price = (ItemPriceJournal) obj;
        ((TextView) findViewById(R.id.tx_journal_text)).setText(Html.fromHtml(price.subs_text));
        setJournalButton(R.id.btn_journal_6, 6, price.subs_price6);
        setJournalButton(R.id.btn_journal_12, 12, price.subs_price12);
    }

    private void setJournalButton(int id, final int months, String price) {
        Button button = (Button) findViewById(id);
        button.setText(getString(R.string.subscribe_journal_price, months, price));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSubscribeJournal.newInstance(months).show(getSupportFragmentManager(), "dialog_subscribe_journal");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // подписка оформлена в PayActivity - сообщаем вызвавшему экрану
        if (resultCode == 890) {
            setResult(890);
            finish();
        }
    }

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
        MyAnalitics.newInstance().sendScreenSubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestPriceJournal != null) requestPriceJournal.setListenerToNull();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
