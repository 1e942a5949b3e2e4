package com.ixriza.sdk.billing.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest extends BillingTestBase {

    private final List<Object[]> answers = new ArrayList<>();

    @Test
    public void productIdsAreAnsweredAsProductInfo_theAbsentStoreAnswersNone() throws Exception {
        initPayment();
        List<String> ids = Arrays.asList("gems_100", "gems_500", "gems_1000", "pack_a", "pack_b", "pack_c");

        // The absent store: three tries, then a failure (and a getProductsFail log).
        IxriZaPayment.requestProductList(ids, (success, list) -> answers.add(new Object[]{success, list}));
        await("answer", () -> answers.size() == 1);
        assertEquals(false, answers.get(0)[0]);
        assertNull(answers.get(0)[1]);
        await("getProductsFail log", () -> loggedEntries().contains("\"event\":\"getProductsFail\""));

        // A store that sells them: every id as ProductInfo, the price in micros as "4.99".
        FakeStore store = setStore();
        for (String id : ids) {
            store.products.add(FakeStore.product(id, BillingClient.SkuType.INAPP));
        }
        IxriZaPayment.requestProductList(ids, (success, list) -> answers.add(new Object[]{success, list}));
        await("answer", () -> answers.size() == 2);
        assertEquals(true, answers.get(1)[0]);
        @SuppressWarnings("unchecked")
        List<ProductInfo> products = (List<ProductInfo>) answers.get(1)[1];
        assertEquals(ids.size(), products.size());
        ProductInfo first = products.get(0);
        assertEquals("gems_100", first.getProductId());
        assertEquals("USD", first.getCurrency());
        assertEquals("$4.99", first.getDisplayPrice());
        assertEquals("4.99", first.getPrice());
        assertEquals("gems_100 title", first.getTitle());
        assertEquals(IxriZaPayment.INAPP, first.getType());
        assertTrue(store.launched.isEmpty());
    }
}
