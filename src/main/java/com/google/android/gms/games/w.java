/*
 * Packs a LoadScoresResult into a LeaderboardScores holding freeze() of its leaderboard and the
 * score buffer, or returns null for a null result.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.Leaderboards;

final class w implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(@Nullable Result result) {
    Leaderboards.LoadScoresResult loadLeaderboardScoresResult = (Leaderboards.LoadScoresResult) result;

    if (loadLeaderboardScoresResult == null) {
      return null;
    }

    // Stays null when the result has no leaderboard, so LeaderboardScores is still built, with a
    // null leaderboard.
    Leaderboard leaderboard = null;
    if (loadLeaderboardScoresResult.getLeaderboard() != null) {
      leaderboard = loadLeaderboardScoresResult.getLeaderboard().freeze();
    }
    // getScores() is handed over as returned, and nothing in this converter releases it.
    return new LeaderboardsClient.LeaderboardScores(leaderboard, loadLeaderboardScoresResult.getScores());
  }
}
