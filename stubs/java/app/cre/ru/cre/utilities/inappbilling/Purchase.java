// Stand-in for Google's Play billing sample helper (Purchase): one purchase (the stand-in billing answers unpaid and makes none).
package app.cre.ru.cre.utilities.inappbilling;

public class Purchase {

    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final String orderId;

    Purchase(String itemType, String sku, String developerPayload, String orderId) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    // Subscriptions renew until cancelled.
    public boolean isAutoRenewing() {
        return IabHelper.ITEM_TYPE_SUBS.equals(itemType);
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + sku + " " + orderId;
    }
}
