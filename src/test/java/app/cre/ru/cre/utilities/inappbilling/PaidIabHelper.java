package app.cre.ru.cre.utilities.inappbilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Test code only: billing that answers paid. A purchase flow succeeds with a Purchase of the asked
 * sku and developer payload, and this helper's queries then show it as owned. Tests put it in place
 * of the helper that a screen set up.
 */
public class PaidIabHelper extends IabHelper {

    private final Map<String, Purchase> owned = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PaidIabHelper() {
        super(null, "");
    }

    /** Puts this helper in place of the one that screen keeps in its private field mHelper. */
    public PaidIabHelper into(Activity screen) throws ReflectiveOperationException {
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("mHelper");
        field.setAccessible(true);
        field.set(screen, this);
        return this;
    }

    @Override
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory(owned);
        mainHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    @Override
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = new Purchase(itemType, sku, extraData, "GPA." + UUID.randomUUID());
        owned.put(sku, purchase);
        mainHandler.post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase));
    }
}
