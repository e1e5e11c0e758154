/*
 * An abstract activity that wires a purchase inventory and a billing manager into the activity
 * lifecycle. onCreate builds both, with the manager's key coming from the subclass's getPublicKey.
 * onResume asks the manager to query purchases when its client response code is 0, and onDestroy
 * releases the manager. launchPurchase saves the SKU under "lastSku" before starting the flow.
 * resumePendingPurchase either delegates to the subclass's queryPurchases or reports success or
 * cancellation for that SKU, then removes it.
 */
package galneria.billing.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.BillingManager;
import unnamed.PurchaseInventory;
import unnamed.SkuInfo;
import unnamed.SkuInfoListener;

/**
 * Simple Activity class that manages billing and provides functionality for
 * querying purchases/SkuDetails and making purchases.
 */
public abstract class BillingActivity extends AppCompatActivity {

    private BillingManager billingManager;
    private PurchaseInventory inventory;
    public abstract String getPublicKey();
    public abstract void onPurchaseSuccess(String sku);
    public abstract void onPurchaseCanceled(String sku);
    public abstract void queryPurchases();

    /**
     * Chooses the branch taken in resumePendingPurchase; it starts false.
     */
    boolean restoring = false;

    /**
     * A one-element array lets the anonymous listener store the list. The method returns whatever
     * that slot holds when querySkuDetailsAsync returns.
     */
    public List<SkuInfo> querySkuDetails(List<String> moreSkus) {
        final ArrayList<SkuInfo>[] details = new ArrayList[]{null};
        getBillingManager().querySkuDetailsAsync("inapp", moreSkus, new SkuInfoListener() {
            @Override
            public void onSkuInfoResponse(int responseCode, List<SkuInfo> skuDetailsList) {
                AppLogger.log("getSkuDetails", "responseCode " + responseCode);
                AppLogger.log("getSkuDetails", "skuDetailsList " + skuDetailsList);
                details[0] = (ArrayList<SkuInfo>) skuDetailsList;
            }
        });
        return details[0];
    }

    public void launchPurchase(String sku, String itemType) {
        // The SKU is stored before the flow starts so resumePendingPurchase can match the result
        // to it afterwards.
        getSharedPreferences("Billing", MODE_PRIVATE).edit().putString("lastSku", sku).apply();
        getBillingManager().initiatePurchaseFlow(sku, itemType);
    }

    public boolean isPurchased(String sku) {
        return inventory.isPurchased(sku);
    }

    public void resumePendingPurchase() {
        // The default is an empty string, and the empty check below then skips both callbacks.
        String sku = getSharedPreferences("Billing", MODE_PRIVATE).getString("lastSku", "");

        if(!restoring) queryPurchases();
        else{
            if(!sku.isEmpty()) {
                if (inventory.purchasedSkus.contains(sku)) {
                    onPurchaseSuccess(sku);
                } else {
                    onPurchaseCanceled(sku);
                }
            }
        }

        // The key is removed after either branch so the same SKU is not reported again.
        getSharedPreferences("Billing", MODE_PRIVATE).edit().remove("lastSku").apply();
    }

    /**
     * An empty hook that subclasses may override.
     */
    public void onBillingReady() {}

    public BillingManager getBillingManager(){
        return billingManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inventory = new PurchaseInventory(this);
        // An anonymous subclass supplies the key by delegating to this activity's getPublicKey.
        billingManager = new BillingManager(this, inventory.getUpdatesListener()) {
            @Override
            public String getBase64Key() {
                return BillingActivity.this.getPublicKey();
            }
        };
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers the case where onCreate has not assigned the manager.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }
    }

}
