package com.ixriza.sdk.user.base;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The platform an account was bound to: 0 email, 1 Facebook, 2 Google.
 */
@IntDef({0, 1, 2})
@Retention(RetentionPolicy.SOURCE)
public @interface IxriZaAccountPlatform {
}
