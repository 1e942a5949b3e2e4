/*
 * Converts a LoadPlayerScoreResult into freeze() of its score, or returns null when the result or
 * its score is null.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.leaderboard.Leaderboards;

final class t implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(Result result) {
    Leaderboards.LoadPlayerScoreResult res = (Leaderboards.LoadPlayerScoreResult) result;
    // Because && short-circuits, getScore() is called only after res is known to be non-null.
    if (res != null && res.getScore() != null) {
      return res.getScore().freeze();
    }
    return null;
  }
}
