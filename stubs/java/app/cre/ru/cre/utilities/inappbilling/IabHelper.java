// Stand-in for Google's Play billing sample helper (IabHelper). There is no Play store here: setup
// succeeds, and the billing answers unpaid: a purchase flow fails as cancelled by the user and
// nothing is owned. Only test code may switch it to paid (setPaidForTests(true)): then a purchase
// flow succeeds with a Purchase of the asked sku and developer payload, which queries then show
// as owned. Answers are posted on the main looper, as the Play store's answers arrive.
package app.cre.ru.cre.utilities.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean paid = false;
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress = false;
    private boolean disposed = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    // Switching back to unpaid also forgets what was bought.
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
        if (!paid) owned.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(() -> {
            if (!disposed) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync();
        final Inventory inventory = new Inventory(owned);
        mainHandler.post(() -> {
            asyncInProgress = false;
            if (!disposed) listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync();
        final IabResult result;
        final Purchase purchase;
        if (paid) {
            purchase = new Purchase(itemType, sku, extraData, "GPA." + UUID.randomUUID());
            owned.put(sku, purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            purchase = null;
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled: not paid.");
        }
        mainHandler.post(() -> {
            asyncInProgress = false;
            if (!disposed) listener.onIabPurchaseFinished(result, purchase);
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
