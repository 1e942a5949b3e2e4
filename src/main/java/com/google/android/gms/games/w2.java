package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.video.Videos;

final class w2 implements PendingResultUtil.ResultConverter {

  @Override
  public Object convert(Result result) {
    Videos.CaptureCapabilitiesResult res = (Videos.CaptureCapabilitiesResult) result;
    // A null result gives null; otherwise the capabilities object is returned as is.
    if (res == null) {
      return null;
    }
    return res.getCapabilities();
  }
}
