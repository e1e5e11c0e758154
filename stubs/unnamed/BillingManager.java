package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Play Billing client and its manager (Play Billing is not served). It connects
// with response code 0 once the caller's onCreate is done, reports no purchases, answers a SKU
// query with the SKUs it was asked for and answers every purchase flow unpaid. Only a test's own
// call to reportPurchaseForTest marks an item owned; no app code calls it.
public abstract class BillingManager {

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<String> purchasedSkus);
    }

    private final BillingUpdatesListener updatesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> ownedSkus = new ArrayList<>();
    private int responseCode = -1;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        this.updatesListener = updatesListener;
        handler.post(() -> {
            responseCode = 0;
            queryPurchases();
        });
    }

    public abstract String getBase64Key();

    public int getBillingClientResponseCode() {
        return responseCode;
    }

    public void queryPurchases() {
        updatesListener.onPurchasesUpdated(new ArrayList<>(ownedSkus));
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuInfoListener listener) {
        ArrayList<SkuInfo> details = new ArrayList<>();
        for (String sku : skuList) {
            details.add(new SkuInfo(sku, itemType));
        }
        listener.onSkuInfoResponse(0, details);
    }

    /** The flow ends unpaid: the update lists only what was owned before. */
    public void initiatePurchaseFlow(String sku, String itemType) {
        updatesListener.onPurchasesUpdated(new ArrayList<>(ownedSkus));
    }

    /** Test-only: marks the SKU owned and reports the purchase update to the listener. */
    public void reportPurchaseForTest(String sku) {
        ownedSkus.add(sku);
        updatesListener.onPurchasesUpdated(new ArrayList<>(ownedSkus));
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        responseCode = -1;
    }
}
