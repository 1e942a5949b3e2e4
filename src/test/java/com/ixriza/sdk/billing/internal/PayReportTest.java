package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.stubs.server.StandInServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayReportTest extends BillingTestBase {

    @Test
    public void payReportsReachKafkaSignedWithTheirFields_andTheLogger() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("goodid", "goods-1");
        BillingReporter.reportKafka("clickpay", data, payInfo("gems_100", 0));
        final boolean[] reported = new boolean[1];
        BillingReporter.reportKafka("unconsumedorder", Collections.<String, Object>emptyMap(), null, () -> reported[0] = true);
        await("kafka reports", () -> requests("/reportToKafka").size() == 2 && reported[0]);

        String key = DecryptUtil.decrypt(RuntimeEnvironment.getApplication().getString(
                RuntimeEnvironment.getApplication().getResources().getIdentifier("kafka_key", "string",
                        RuntimeEnvironment.getApplication().getPackageName())));
        for (StandInServer.Request request : requests("/reportToKafka")) {
            JsonObject body = request.json().getAsJsonObject();
            assertEquals("sdk_pay", body.get("topic").getAsString());
            assertEquals(EncryptUtil.md5("sdk_pay" + body.get("time").getAsLong() + key), body.get("sign").getAsString());
            JsonObject event = body.getAsJsonObject("data");
            JsonObject whom = event.getAsJsonObject("whom");
            if (whom.get("name").getAsString().equals("clickpay")) {
                assertEquals(7, whom.get("zoneid").getAsInt());
                assertEquals(42, whom.get("roleid").getAsLong());
                // The event's fields go AES-encrypted (CryptUtil).
                assertEquals("goods-1", kafkaFields("clickpay").get("goodid").getAsString());
            } else {
                assertEquals("unconsumedorder", whom.get("name").getAsString());
                assertEquals("", whom.get("zoneid").getAsString());
                assertEquals(0, event.getAsJsonObject("cxt").size());
            }
        }

        BillingReporter.reportInfo("purchaseFail", Collections.<String, Object>singletonMap("status", 2));
        BillingReporter.reportInfo(new IllegalStateException("consume"));
        await("logs", () -> loggedEntries().contains("\"event\":\"purchaseFail\"")
                && loggedEntries().contains("\"event\":\"billingException\""));
        assertTrue(loggedEntries().contains("\"status\":2"));
        assertTrue(loggedEntries().contains("IllegalStateException: consume"));
    }
}
