package unnamed;

// Stand-in for Play Billing's SKU details (Play Billing is not served): the SKU and its type.
public class SkuInfo {

    private final String sku;
    private final String type;

    public SkuInfo(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return sku + " (" + type + ")";
    }
}
