/*
 * Maps a failure Status and its accompanying object to an ApiException. Status code 26593 yields a
 * MatchOutOfDateApiException carrying the object as a TurnBasedMatch, and every other code goes to
 * common.internal.c.a with the status alone. The cast happens before the code check, so it is
 * applied for every status.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.zzbl;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

final class o2 implements zzbl {
    @Override // com.google.android.gms.games.internal.zzbl
    public final ApiException zza(@NonNull Status status, @NonNull Object obj) {
        TurnBasedMatch turnBasedMatch = (TurnBasedMatch) obj;
        if (status.b() == 26593) {
            return new TurnBasedMultiplayerClient.MatchOutOfDateApiException(status, turnBasedMatch);
        }
        return com.google.android.gms.common.internal.c.a(status);
    }
}
