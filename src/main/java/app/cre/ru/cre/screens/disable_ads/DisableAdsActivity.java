package app.cre.ru.cre.screens.disable_ads;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.inappbilling.IabHelper;
import app.cre.ru.cre.utilities.inappbilling.IabResult;
import app.cre.ru.cre.utilities.inappbilling.Purchase;

/**
 * Покупка отключения рекламы через Google Play. После оплаты реклама выключается
 * и экран возвращает 890, чтобы настройки скрыли пункт.
 */
public class DisableAdsActivity extends BaseActivity {

    private static final String SKU_DISABLE_ADS = "disable_ads";

    private IabHelper mHelper;
    private Button btnBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_ads);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.disable_ads_title);

        String adsOff = AdModel.getInstance().getAds_off();
        if (adsOff != null)
            ((TextView) findViewById(R.id.tx_ads_off)).setText(Html.fromHtml(adsOff));

        btnBuy = (Button) findViewById(R.id.btn_disable_ads);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBuy();
            }
        });
        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mHelper = new IabHelper(this, SubscribeActivity.BASE64_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null) return;
                if (result.isSuccess()) btnBuy.setEnabled(true);
                else Log.e("InAppBilling", "Problem setting up in-app billing: " + result);
            }
        });
    }

    private void onClickBuy() {
        try {
            btnBuy.setEnabled(false);
            findViewById(R.id.pr_btn).setVisibility(View.VISIBLE);
            mHelper.launchPurchaseFlow(this, SKU_DISABLE_ADS, IabHelper.ITEM_TYPE_INAPP,
                    null, 10002, mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e("InAppBilling", "onClickBuy: e = " + e);
            purchaseFailed();
        }
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("InAppBilling", "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;
            if (result.isFailure() || !purchase.getSku().equals(SKU_DISABLE_ADS)) {
                purchaseFailed();
                return;
            }
            AdModel.getInstance().setUserAdvFree(1);
            AdModel.getInstance().setMainSwitch(0);
            Toast.makeText(DisableAdsActivity.this, getString(R.string.disable_ads_done), Toast.LENGTH_SHORT).show();
            setResult(890);
            finish();
        }
    };

    private void purchaseFailed() {
        btnBuy.setEnabled(true);
        findViewById(R.id.pr_btn).setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.pay_error_alert), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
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
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
}
