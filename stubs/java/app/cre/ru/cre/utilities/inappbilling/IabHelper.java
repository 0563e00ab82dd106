// Stand-in for Google's Play billing sample helper (IabHelper). There is no Play store here: setup
// succeeds, and the billing always answers unpaid: a purchase flow fails as cancelled by the user
// and nothing is owned. Answers are posted on the main looper, as the Play store's answers arrive.
package app.cre.ru.cre.utilities.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;

public class IabHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress = false;
    private boolean disposed = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(() -> {
            if (!disposed) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync();
        final Inventory inventory = new Inventory(new HashMap<>());
        mainHandler.post(() -> {
            asyncInProgress = false;
            if (!disposed) listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync();
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled: not paid.");
        mainHandler.post(() -> {
            asyncInProgress = false;
            if (!disposed) listener.onIabPurchaseFinished(result, null);
        });
    }

    // The stand-in starts no purchase activity, so no activity result is its own.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // After this no answer reaches a listener.
    public void disposeWhenFinished() {
        disposed = true;
    }

    private void startAsync() throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException("Another async operation is in progress.");
        asyncInProgress = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
