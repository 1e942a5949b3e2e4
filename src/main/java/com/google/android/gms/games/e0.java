/*
 * Releases the leaderboard buffer of a leaderboard metadata result and skips the release when the
 * result carries no leaderboards.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.games.internal.zzbm;
import com.google.android.gms.games.leaderboard.Leaderboards;

final class e0 implements zzbm {
    e0() {
    }

    @Override
    public final void release(@NonNull Object obj) {
        // Any object that is not a LeaderboardMetadataResult makes this cast throw
        // ClassCastException.
        Leaderboards.LeaderboardMetadataResult leaderboardMetadataResult = (Leaderboards.LeaderboardMetadataResult) obj;
        if (leaderboardMetadataResult.getLeaderboards() != null) {
            leaderboardMetadataResult.getLeaderboards().release();
        }
    }
}
