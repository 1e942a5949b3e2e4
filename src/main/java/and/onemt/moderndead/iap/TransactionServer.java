package and.onemt.moderndead.iap;

import and.onemt.moderndead.iap.util.IabBroadcastReceiver;
import and.onemt.moderndead.iap.util.IabHelper;
import and.onemt.moderndead.iap.util.IabResult;
import and.onemt.moderndead.iap.util.Inventory;
import and.onemt.moderndead.iap.util.Purchase;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the answers of one IabHelper and passes them to InAppPurchaseManager and to Unity. Unity
 * receives them on its PlatformCallReceiver object: OnStoreLoaded (JSON array of the store's
 * details of the loaded product ids), OnPurchaseComplete (IabDef.GetPurchaseJson of a purchase to
 * deliver, then finish with _finishTransaction), OnTransactionFinished (the finished order id) and
 * OnPurchaseError ({code, productId, orderId, skError, message}, code one of IabDef's).
 */
public class TransactionServer implements IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
        IabBroadcastReceiver.IabBroadcastListener {

    static final String UNITY_RECEIVER = "PlatformCallReceiver";

    public TransactionServer(IabHelper helper) {
    }

    public void purchaseCompleteCallback(Purchase purchase) {
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, "OnPurchaseComplete", IabDef.GetPurchaseJson(purchase));
    }

    public void purchaseErrorCallback(String code, String sku, String orderId, String skError, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("productId", sku);
            json.put("orderId", orderId);
            json.put("skError", skError);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, "OnPurchaseError", json.toString());
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (!result.isSuccess()) {
            purchaseErrorCallback(IabDef.ErrorLoadStoreFailed, "", "", IabDef.SKErrorQueryInventoryException, result.getMessage());
            return;
        }
        InAppPurchaseManager.Instance.onStoreLoaded(inv);
        JSONArray products = new JSONArray();
        for (String productId : InAppPurchaseManager.Instance.getProductIds()) {
            String details = inv.getSkuDetails(productId);
            if (details == null) {
                purchaseErrorCallback(IabDef.ErrorProductNotExist, productId, "", IabDef.SKErrorStoreProductNotAvailable, "");
                continue;
            }
            try {
                products.put(new JSONObject(details));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER, "OnStoreLoaded", products.toString());
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isSuccess()) {
            InAppPurchaseManager.Instance.onPurchaseComplete(purchase);
            purchaseCompleteCallback(purchase);
            return;
        }
        String code = IabDef.ErrorPurchaseFailed;
        String skError = IabDef.SKErrorPaymentInvalid;
        switch (result.getResponse()) {
            case IabHelper.IABHELPER_USER_CANCELLED:
            case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                skError = IabDef.SKErrorPaymentCancelled;
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
            case IabHelper.IABHELPER_NOT_SET_UP:
                code = IabDef.ErrorCannotPayment;
                skError = IabDef.SKErrorPaymentNotAllowed;
                break;
            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                code = IabDef.ErrorProductNotExist;
                skError = IabDef.SKErrorStoreProductNotAvailable;
                break;
            case IabHelper.IABHELPER_VERIFICATION_FAILED:
                code = IabDef.ErrorGetSignatureFailed;
                break;
            default:
                break;
        }
        purchaseErrorCallback(code, "", "", skError, result.getMessage());
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            InAppPurchaseManager.Instance.onTransactionFinished(purchase);
            UnityPlayer.UnitySendMessage(UNITY_RECEIVER, "OnTransactionFinished", purchase.getOrderId());
        } else {
            purchaseErrorCallback(IabDef.ErrorFinishedTransactionFailed, purchase.getSku(), purchase.getOrderId(), "",
                    result.getMessage());
        }
    }

    @Override
    public void receivedBroadcast() {
        // Purchases changed outside the game: load the inventory again.
        InAppPurchaseManager.Instance.queryInventory();
    }
}
