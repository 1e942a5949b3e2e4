/*
 * Client for player queries, built on the a3 base class. The no-argument a, b and c, together with
 * a(Player), run l0, k0, n0 and m0 tasks through doRead. The loads call Games.t with
 * asGoogleApiClient() and pass the pending result to a g0 helper with the shared static
 * converters: b produces an m player buffer, while d and c together yield a single Player.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.g0;
import com.google.android.gms.games.internal.zzbm;
import com.google.android.gms.tasks.Task;

public class o extends com.google.android.gms.internal.games.a3 {
    public static final String a = "player_search_results";
    private static final PendingResultUtil.ResultConverter<Players.LoadPlayersResult, m> b = new o0();
    private static final zzbm<Players.LoadPlayersResult> c = new p0();
    private static final PendingResultUtil.ResultConverter<Players.LoadPlayersResult, Player> d = new q0();

    o(@NonNull Activity activity, @NonNull Games.a_2 clientParams) {
        super(activity, clientParams);
    }

    o(@NonNull Context context, @NonNull Games.a_2 clientParams) {
        super(context, clientParams);
    }

    public Task<Player> a() {
        return doRead(new l0(this));
    }

    public Task<String> b() {
        return doRead(new k0(this));
    }

    public Task<Intent> c() {
        return doRead(new n0(this));
    }

    /**
     * Delegates with the flag set to false, so a(id) and a(id, false) behave the same.
     */
    public Task<b_2<Player>> a(@NonNull String id) {
        return a(id, false);
    }

    /**
     * Both recently-played loads convert through b; only this overload takes the flag, and the 1
     * to 25 range on count is not checked here.
     */
    public Task<b_2<m>> a(@IntRange(from = 1, to = 25) int count, boolean flag) {
        return g0.c(Games.t.loadRecentlyPlayedWithPlayers(asGoogleApiClient(), count, flag), b);
    }

    public Task<b_2<Player>> a(@NonNull String id, boolean flag) {
        return g0.a(Games.t.loadPlayer(asGoogleApiClient(), id, flag), d, c);
    }

    /**
     * Calls loadMoreRecentlyPlayedWithPlayers with the count alone; there is no flag variant of
     * this load.
     */
    public Task<b_2<m>> a(@IntRange(from = 1, to = 25) int count) {
        return g0.c(Games.t.loadMoreRecentlyPlayedWithPlayers(asGoogleApiClient(), count), b);
    }

    public Task<Intent> a(@NonNull Player player) {
        return doRead(new m0(this, player));
    }
}
