/*
 * A shop screen for the single in-app item "remove_ads", built on BillingActivity's callbacks.
 * onCreate hides the buy button when the stored "remove_ads" flag is already set. When
 * queryPurchases runs, the flag is rewritten from the purchase inventory. The button is then
 * either hidden or wired to launch the purchase flow.
 */
package galneria.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vuluo.photomotion.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdsManager;

import galneria.billing.main.BillingActivity;

public class ActivityShopping extends BillingActivity {

    private TextView buyButton;
    private Boolean adsRemoved;
    /**
     * Created together with the activity and used as the key-value store for the "remove_ads"
     * flag.
     */
    AdsManager purchaseStore = new AdsManager(this);

    @Override
    public void onPurchaseSuccess(String sku) {
        Toast.makeText(this, String.format("Thanks For Purchase : %s", sku), Toast.LENGTH_SHORT).show();
        // A thank-you toast appears for any SKU, but only "remove_ads" sets the stored flag.
        if(sku.equals("remove_ads")){
            purchaseStore.putBoolean("remove_ads", true);
        }
    }

    @Override
    public void onPurchaseCanceled(String sku) {
        Toast.makeText(this, String.format("You Canceled : %s", sku), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getPublicKey() {
        //Declare your own key here
        return "YOUR_BASE64_PUBLIC_KEY";
    }

    @Override
    public void queryPurchases() {
        // Uses buyButton, so this relies on onCreate having already run.
        adsRemoved = isPurchased("remove_ads");

        if(adsRemoved){
            purchaseStore.putBoolean("remove_ads", true);
            // The button is also made invisible, so this listener only applies if the button is
            // shown again.
            buyButton.setOnClickListener(view -> Toast.makeText(ActivityShopping.this, "You already purchase", Toast.LENGTH_SHORT).show());
            buyButton.setVisibility(View.INVISIBLE);
        }else{
            purchaseStore.putBoolean("remove_ads", false);
            List<String> skuList = new ArrayList<>();
            skuList.add("remove_ads");
            querySkuDetails(skuList);
            buyButton.setOnClickListener(view->launchPurchase("remove_ads", "inapp"));
            buyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);

        buyButton = (TextView) findViewById(R.id.buy);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(view -> finish());

        // Reads the cached flag so the button can be hidden before billing has answered.
        adsRemoved = purchaseStore.getBoolean("remove_ads");
        if(adsRemoved){
            buyButton.setVisibility(View.INVISIBLE);
        }
    }
}
