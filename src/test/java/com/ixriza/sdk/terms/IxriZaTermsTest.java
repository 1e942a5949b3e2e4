package com.ixriza.sdk.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IxriZaTermsTest {

    /**
     * As MyNativeActivity calls it: shown on the UI thread, answered by the player, closed by the
     * game's hidePolicyTerms (from the Unity thread).
     */
    @Test
    public void termsScreenAnswersAcceptAndRefuseUntilHidden() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        IxriZaTerms.showPolicyTerms(game, new ResultCallback() {
            @Override
            public void onAccept() {
                answers.add("accept");
            }

            @Override
            public void onRefuse() {
                answers.add("refuse");
            }
        });
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());

        terms.findViewById(R.id.omt_sdk_terms_refuse).performClick();
        terms.findViewById(R.id.omt_sdk_terms_accept).performClick();
        assertEquals(2, answers.size());
        assertEquals("refuse", answers.get(0));
        assertEquals("accept", answers.get(1));
        assertTrue(terms.isShowing());

        Thread unity = new Thread(new Runnable() {
            @Override
            public void run() {
                IxriZaTerms.hidePolicyTerms();
            }
        });
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.isShowing());
    }
}
