/*
 * Runs billing for one activity, reached through the static Instance that Create sets and Destroy
 * clears. loadStore stores the product ids and starts helper setup; on success it registers a
 * purchases-updated receiver and queries the inventory, with a TransactionServer as the listener
 * for every async call. onStoreLoaded, onPurchaseComplete and onTransactionFinished keep the
 * inventory and a per-SKU purchase map, which finishTransaction searches by order id before
 * consuming. buyProduct, finishTransaction and queryInventory rely on _helper and
 * _transactionServer, which only startSetup creates, so loadStore must run first.
 */
package and.onemt.moderndead.iap;

import and.onemt.moderndead.iap.util.IabBroadcastReceiver;
import and.onemt.moderndead.iap.util.IabHelper;
import and.onemt.moderndead.iap.util.IabResult;
import and.onemt.moderndead.iap.util.Inventory;
import and.onemt.moderndead.iap.util.Purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchaseManager {
    private final String _base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";

    private IabHelper _helper;
    private TransactionServer _transactionServer;
    private Activity _activity;
    private List<String> _productIds;
    private Inventory _inventory;
    /**
     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier entry.
     */
    private Map<String, Purchase> _purchases = new HashMap<String, Purchase>();

    private InAppPurchaseManager(Activity activity) {
        _activity = activity;
    }

    public static InAppPurchaseManager Instance;
    public static void Create(Activity activity) {
        Instance = new InAppPurchaseManager(activity);
    }
    /**
     * Disposes the helper and drops the static reference; Create must run again before the manager
     * is used.
     */
    public static void Destroy() {
        Instance.onDestroy();
        Instance = null;
    }

    void onStoreLoaded(Inventory inv) {
        _inventory = inv;
    }
    void onPurchaseComplete(Purchase purchase) {
        _purchases.put(purchase.getSku(), purchase);
    }
    /**
     * Removes the SKU from both lookups so that finishTransaction and resumeTransaction no longer
     * find it.
     */
    void onTransactionFinished(Purchase purchase) {
        String sku = purchase.getSku();
         _purchases.remove(sku);
        _inventory.erasePurchase(sku);
    }
    List<String> getProductIds() {
        return _productIds;
    }

    /**
     * 购买商品
     * @param productStr   productId
     */
    public void buyProduct(String productStr) {
        doBuy(productStr);
    }


    /**
     * 完成交易
     * @param orderId   orderId
     */
    public void finishTransaction(String orderId) {
        // Purchases from this session are checked first, then the inventory, if the store has
        // loaded one. The inventory loop keeps the last match. An unknown orderId does nothing and
        // reports no error.
        Purchase purchase = null;

        for (Purchase p : _purchases.values()) {
            if (p.getOrderId().equals(orderId)) {
                purchase = p;
                break;
            }
        }

        if (purchase == null && _inventory != null) {
            for (Purchase p : _inventory.getAllPurchases()) {
                if (p.getOrderId().equals(orderId)) {
                    purchase = p;
                }
            }
        }

        if (purchase != null) {
            doFinishTransaction(purchase);
        }

    }

    /**
     * 加载商品信息
     * @param productStr 以逗号分隔的商品ID
     */
    public void loadStore(String productStr) {
        // Splits on commas with no trimming: "a,b" gives [a, b], and a trailing comma adds
        // nothing. Each call replaces the list and starts a fresh setup.
        String[] ids = productStr.split(",");
        _productIds = new ArrayList<String>();
        Collections.addAll(_productIds, ids);

        startSetup();
    }

    /**
     * 重连回调
     */
    public void resumeTransaction() {
        // Replays every owned purchase in the inventory, including ones already reported. Without
        // a loaded inventory (no store) nothing is owned.
        if (_inventory == null) {
            return;
        }
        for (Purchase purchase : _inventory.getAllPurchases()) {
            _transactionServer.purchaseCompleteCallback(purchase);
        }
    }

    public void queryInventory() {
        try {
            // true asks for product details of _productIds along with owned purchases; the result
            // goes to _transactionServer.
            _helper.queryInventoryAsync(true, _productIds, null, _transactionServer);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            IabDef.error("QueryInventoryException " + e.getMessage());
            _transactionServer.purchaseErrorCallback(IabDef.ErrorLoadStoreFailed, "", "", "", "");
        }
        catch (Exception e) {
            IabDef.error("QueryInventoryException " + e.getMessage());
            _transactionServer.purchaseErrorCallback(IabDef.ErrorLoadStoreFailed, "", "", IabDef.SKErrorQueryInventoryException, e.getMessage());
        }

    }

    public void onDestroy() {
        // Exceptions are ignored here, including a null _helper when setup never ran.
        try {
            _helper.dispose();
            _helper = null;
        }
        catch (Exception e) {
        }
    }

    private void doFinishTransaction(Purchase purchase) {
        try {
            // Consuming the purchase is what finishes the transaction; the helper reports the
            // result to _transactionServer asynchronously.
            _helper.consumeAsync(purchase, _transactionServer);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            IabDef.error("ConsumeException " + e.getMessage());
            _transactionServer.purchaseErrorCallback(IabDef.ErrorPurchaseFailed, purchase.getSku(), purchase.getOrderId(), IabDef.SKErrorAsyncInProgressException, e.getMessage());
        }
    }

    private void doBuy(String orderId) {
        try {
            IabDef.log("Buy " + orderId);
            // The argument is "sku|extra": "gem|42" gives SKU "gem" and payload "gem|42", while a
            // string without a pipe is both SKU and payload.
            String[] orderArr = orderId.split("\\|");
            String sku = orderArr[0];
            String payload = orderId;

            _helper.launchPurchaseFlow(this._activity, sku, IabDef.RC_REQUEST, _transactionServer, payload);
        }
        catch (IabHelper.IabAsyncInProgressException e) {
            IabDef.error("LaunchPurchaseException " + e.getMessage());
            _transactionServer.purchaseErrorCallback(IabDef.ErrorPurchaseFailed, orderId, "", IabDef.SKErrorAsyncInProgressException, e.getMessage());
        }

    }

    private void startSetup() {
        // Each setup builds a new helper and a new TransactionServer bound to it, replacing the
        // previous pair.
        _helper = new IabHelper(_activity, _base64PublicKey);
        _helper.enableDebugLogging(true);

        _transactionServer = new TransactionServer(_helper);
        _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    IabDef.error("Setup failed " + result.getResponse());
                    if (result.getResponse() != 3) { // Billing service unavailable on device.
                        _transactionServer.purchaseErrorCallback(IabDef.ErrorLoadStoreFailed, "", "", IabDef.SKErrorStartSetupException, result.getMessage());
                    }
                    return;
                }

                // Dynamically register for broadcast messages about updated purchases.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver forwards purchase-update broadcasts to the same TransactionServer.
                _activity.registerReceiver(new IabBroadcastReceiver(_transactionServer), broadcastFilter);

                IabDef.log("Setup successful. Querying inventory.");
                queryInventory();
            }
        });
    }
    
    public void onActivityResult(int resultCode, Intent data) {
        // Results that arrive before setup or after onDestroy are ignored.
        if (_helper == null)
            return;

        // A result without extras is reported as a store-loading failure and never reaches the
        // helper.
        if (data == null || data.getExtras() == null) {
            _transactionServer.purchaseErrorCallback(IabDef.ErrorLoadStoreFailed, "", "", IabDef.SKErrorActivityResultInvalid, "data.getExtras() == null");
            return;
        }

        // Pass on the activity result to the helper for handling
        _helper.handleActivityResult(IabDef.RC_REQUEST, resultCode, data);
    }

    public String get_base64PublicKey() {
        return _base64PublicKey;
    }
}
