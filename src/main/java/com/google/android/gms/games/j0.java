/*
 * Turns a player-stats load result into its PlayerStats, passed through freeze(). A null result,
 * or a result with no stats, yields null.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;

final class j0 implements PendingResultUtil.ResultConverter<Stats.LoadPlayerStatsResult, PlayerStats> {
    j0() {
    }

    @Override
    public final Object convert(Result result) {
        // convert receives a raw Result, so this cast throws ClassCastException for any other
        // result type; a null passes the cast and is caught by the check below.
        Stats.LoadPlayerStatsResult loadPlayerStatsResult = (Stats.LoadPlayerStatsResult) result;
        if (loadPlayerStatsResult != null) {
            PlayerStats playerStats = loadPlayerStatsResult.getPlayerStats();
            if (playerStats != null) {
                return (PlayerStats) playerStats.freeze();
            }
        }
        return null;
    }
}
