/*
 * Converts a CaptureAvailableResult to a Boolean that is false for a null result and isAvailable()
 * otherwise, so this converter never yields null.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.video.Videos;

final class u2 implements PendingResultUtil.ResultConverter {

  @Override
  public Object convert(Result result) {
    Videos.CaptureAvailableResult res = (Videos.CaptureAvailableResult) result;
    if (res == null) {
      return false;
    }
    return res.isAvailable();
  }
}
