package and.onemt.moderndead.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The legacy store path as Unity drives it through UnityPlayerActivity (_loadStore, _buyProduct,
 * _finishTransaction, _resumeTransaction, _getPublicKey, onActivityResult with 6527). The Play
 * Store's billing service is absent, so setup answers billing unavailable.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureUnityMessages() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    /** The UnitySendMessage lines the Unity player stand-in printed. */
    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                messages.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    private JSONObject lastError() throws Exception {
        List<String> messages = unityMessages();
        String last = messages.get(messages.size() - 1);
        assertTrue(last, last.startsWith("PlatformCallReceiver OnPurchaseError "));
        return new JSONObject(last.substring("PlatformCallReceiver OnPurchaseError ".length()));
    }

    @Test
    public void everyCallEndsInWhatTheAbsentStoreAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppPurchaseManager.Create(activity);
        InAppPurchaseManager store = InAppPurchaseManager.Instance;

        assertEquals("YOUR_BASE64_PUBLIC_KEY", store.get_base64PublicKey());

        // _loadStore: setup finds no billing service; billing unavailable is not passed to Unity,
        // and there is no store to listen to or inventory to query.
        store.loadStore("gems_100,gems_500");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityMessages().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")).isEmpty());

        // _buyProduct: the store can't take payments.
        store.buyProduct("gems_100|order-1");
        JSONObject error = lastError();
        assertEquals(IabDef.ErrorCannotPayment, error.getString("code"));
        assertEquals(IabDef.SKErrorPaymentNotAllowed, error.getString("skError"));
        assertEquals("Billing service unavailable on device.", error.getString("message"));

        // _finishTransaction and _resumeTransaction: nothing was bought, so nothing to finish or replay.
        store.finishTransaction("order-1");
        store.resumeTransaction();
        assertEquals(1, unityMessages().size());

        // Activity results with 6527: one without data is reported; one with data answers no
        // purchase of this helper and is dropped.
        store.onActivityResult(Activity.RESULT_OK, null);
        assertEquals(IabDef.ErrorLoadStoreFailed, lastError().getString("code"));
        assertEquals(IabDef.SKErrorActivityResultInvalid, lastError().getString("skError"));
        store.onActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(2, unityMessages().size());

        InAppPurchaseManager.Destroy();
    }
}
