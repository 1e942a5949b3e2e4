/*
 * Ignores its argument and returns null for every result, null included.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

final class s1 implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(Result result) {
    return null;
  }
}
