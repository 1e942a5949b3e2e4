/*
 * Unwraps a SubmitScoreResult to getScoreData() as returned, without freeze(), and returns null
 * for a null result.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.leaderboard.Leaderboards;

final class v implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(Result result) {
    Leaderboards.SubmitScoreResult res = (Leaderboards.SubmitScoreResult) result;
    if (res == null) {
      return null;
    }
    return res.getScoreData();
  }
}
