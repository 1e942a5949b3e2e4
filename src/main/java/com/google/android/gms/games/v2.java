/*
 * Unwraps a CaptureStateResult to getCaptureState(), returning null when the result itself is
 * null.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.video.Videos;

final class v2 implements PendingResultUtil.ResultConverter {

  @Override
  public Object convert(Result result) {
    Videos.CaptureStateResult res = (Videos.CaptureStateResult) result;
    if (res == null) {
      return null;
    }
    return res.getCaptureState();
  }
}
