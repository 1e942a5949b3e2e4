/*
 * Turns an initiate-match result into its TurnBasedMatch, passed through freeze(), so a pending
 * match creation can surface as a match value.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

final class g2 implements PendingResultUtil.ResultConverter<TurnBasedMultiplayer.InitiateMatchResult, TurnBasedMatch> {
    g2() {
    }

    @Override
    public final TurnBasedMatch convert(@Nullable TurnBasedMultiplayer.InitiateMatchResult initiateMatchResult) {
        TurnBasedMultiplayer.InitiateMatchResult result = initiateMatchResult;
        // A missing result, or a result whose getMatch() returns null, gives null instead of a
        // match.
        if (result != null) {
            TurnBasedMatch turnBasedMatch = result.getMatch();
            if (turnBasedMatch != null) {
                return (TurnBasedMatch) turnBasedMatch.freeze();
            }
        }
        return null;
    }
}
