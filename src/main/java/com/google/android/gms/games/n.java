/*
 * Client with a single stats load: a(boolean) passes the flag to loadPlayerStats on Games.y with
 * asGoogleApiClient(). g0.b then receives the pending result together with the shared static
 * converter a, a j0 instance created once when the class loads.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.g0;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.tasks.Task;

public class n extends com.google.android.gms.internal.games.a3 {
    private static final PendingResultUtil.ResultConverter<Stats.LoadPlayerStatsResult, PlayerStats> a = new j0();

    n(@NonNull Activity activity, @NonNull Games.a_2 clientParams) {
        super(activity, clientParams);
    }

    n(@NonNull Context context, @NonNull Games.a_2 clientParams) {
        super(context, clientParams);
    }

    public Task<b_2<PlayerStats>> a(boolean flag) {
        return g0.b(Games.y.loadPlayerStats(asGoogleApiClient(), flag), a);
    }
}
