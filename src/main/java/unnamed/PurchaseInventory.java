/*
 * A public set of owned SKUs, refilled by the listener that getUpdatesListener returns.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import galneria.billing.main.BillingActivity;

/** Keeps the SKUs billing reports as owned and hands each update on to the activity. */
public class PurchaseInventory {

    public final Set<String> purchasedSkus = new HashSet<>();
    private final BillingActivity activity;

    public PurchaseInventory(BillingActivity activity) {
        this.activity = activity;
    }

    public BillingManager.BillingUpdatesListener getUpdatesListener() {
        return skus -> {
            // Each update replaces the whole set, so a SKU missing from the latest list reads as
            // not owned. The activity is told only after the set is current.
            purchasedSkus.clear();
            purchasedSkus.addAll(skus);
            activity.resumePendingPurchase();
        };
    }

    public boolean isPurchased(String sku) {
        return purchasedSkus.contains(sku);
    }
}
