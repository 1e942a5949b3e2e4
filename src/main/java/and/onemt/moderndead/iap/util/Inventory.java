package and.onemt.moderndead.iap.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What IabHelper.queryInventoryAsync found: the owned purchases (by sku) and the store's product
 * details (by sku, as the store's JSON).
 */
public class Inventory {
    private final Map<String, String> mSkuMap = new HashMap<String, String>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** The store's details JSON of a product, or null when the store did not list it. */
    public String getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /** Forgets a purchase, e.g. once it is consumed. */
    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    void addSkuDetails(String sku, String json) {
        mSkuMap.put(sku, json);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
