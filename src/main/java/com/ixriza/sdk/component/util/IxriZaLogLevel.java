package com.ixriza.sdk.component.util;

import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The levels LogUtil.setLogLevel takes: android.util.Log's priorities. A message is printed when
 * its priority is at least the level set, so Log.ASSERT prints none of LogUtil's messages.
 */
@IntDef({Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT})
@Retention(RetentionPolicy.SOURCE)
public @interface IxriZaLogLevel {
}
