/*
 * Shared constants and a helper for billing. They give the request code that starts and recognises
 * the purchase flow, the numeric error categories and named error reasons passed to
 * purchaseErrorCallback, and a JSON form of a purchase for sending to the game.
 */
package and.onemt.moderndead.iap;

import and.onemt.moderndead.iap.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class IabDef {
    static public final String TAG = "MD";

    /**
     * Passed to launchPurchaseFlow and compared in UnityPlayerActivity.onActivityResult; both
     * sides must use this same constant for results to reach the billing manager.
     */
    static public final int RC_REQUEST = 6527;

    /**
     * Error categories as string codes grouped by hundreds: 2xx store loading, 3xx purchase, 4xx
     * restore, 5xx finishing.
     */
    static public final String ErrorDefault = "200";
    static public final String ErrorLoadStoreFailed = "201";
    static public final String ErrorProductNotExist = "202";
    static public final String ErrorCannotPayment = "203";
    static public final String ErrorPurchaseFailed = "300";
    static public final String ErrorGetSignatureFailed = "301";
    static public final String ErrorRestoreFailed = "400";
    static public final String ErrorFinishedTransactionFailed = "500";

    static public final String SKErrorStartSetupException = "SKErrorStartSetupException";
    static public final String SKErrorQueryInventoryException = "SKErrorQueryInventoryException";
    static public final String SKErrorAsyncInProgressException = "SKErrorAsyncInProgressException";
    static public final String SKErrorClientInvalid = "SKErrorClientInvalid";
    static public final String SKErrorPaymentCancelled = "SKErrorPaymentCancelled";
    static public final String SKErrorPaymentInvalid = "SKErrorPaymentInvalid";
    static public final String SKErrorPaymentNotAllowed = "SKErrorPaymentNotAllowed";
    static public final String SKErrorStoreProductNotAvailable = "SKErrorStoreProductNotAvailable";
    static public final String SKErrorActivityResultInvalid = "SKErrorActivityResultInvalid";

    /**
     * Builds productId, transactionId from the order id, purchaseData from the raw purchase JSON,
     * signature and payload. On a JSONException the keys added before the failure are kept and the
     * partial object is returned.
     */
    static public String GetPurchaseJson(Purchase purchase) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", purchase.getSku());
            json.put("transactionId", purchase.getOrderId());
            json.put("purchaseData", purchase.getOriginalJson());
            json.put("signature", purchase.getSignature());
            json.put("payload", purchase.getDeveloperPayload());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static public void log(String s) {
    }
    static public void error(String s) {
    }
}
