package com.ixriza.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.widget.Toolbar;

import com.yalantis.ucrop.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.UCropView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The user on uCrop's crop screen (UCropActivity, which runs for real): once the picture is
 * shown, taps the crop item of the screen's tool bar; the screen writes the crop and closes.
 */
public final class CropScreen {

    /**
     * Robolectric's legacy Matrix empties a matrix set to itself, as uCrop's image view does with
     * each move of the picture; Android keeps it. Tests that run the crop screen use this shadow.
     */
    @Implements(Matrix.class)
    public static class SelfSetMatrix extends ShadowLegacyMatrix {
        @RealObject
        private Matrix real;

        @Implementation
        @Override
        protected void set(Matrix src) {
            if (src != real) {
                super.set(src);
            }
        }
    }

    private CropScreen() {
    }

    /** Crops on the open screen; returns the result it closed with (RESULT_OK, the output). */
    public static Intent crop(Activity screen) throws InterruptedException {
        UCropView view = screen.findViewById(R.id.ucrop);
        await(() -> view.getCropImageView().getDrawable() != null);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_crop, 0);
        await(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(String.valueOf(UCrop.getError(result)), Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return result;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
