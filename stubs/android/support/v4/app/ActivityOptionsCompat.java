package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the old support library's ActivityOptionsCompat (not on Maven Central), with the
 * one member ARouter calls (Postcard.withOptionsCompat). Options with no animation give no bundle,
 * as the support library's own base class does.
 */
public class ActivityOptionsCompat {

    public Bundle toBundle() {
        return null;
    }
}
