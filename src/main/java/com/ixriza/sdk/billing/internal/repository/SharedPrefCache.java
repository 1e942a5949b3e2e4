/*
 * A cache over a SharedPreferences file named "order_cache" that maps each key directly to a
 * string value through SharedPrefUtil.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.Set;

class SharedPrefCache implements ICache {

  private static final String PREF_NAME = "order_cache";
  private Context context;
  private SharedPrefUtil prefs;

  SharedPrefCache(Context context) {
    this.context = context;
    this.prefs = new SharedPrefUtil(context, PREF_NAME);
  }

  @Override
  public final void delete(String key) {
    prefs.remove(key);
  }

  @Override
  public final String query(String key) {
    return prefs.getString(key);
  }

  @Override
  public Set<String> queryAllKeys() {
    // Calls getAll twice and returns null when it yields null; reportUnconsumedOrders checks for
    // that null.
    return prefs.getAll() == null ? null : prefs.getAll().keySet();
  }

  @Override
  public final void save(String key, String value) {
    prefs.putString(key, value);
  }
}
