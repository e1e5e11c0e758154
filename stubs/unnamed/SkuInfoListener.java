package unnamed;

import java.util.List;

// Stand-in for Play Billing's SKU details response listener (Play Billing is not served).
public interface SkuInfoListener {
    void onSkuInfoResponse(int responseCode, List<SkuInfo> skuDetailsList);
}
