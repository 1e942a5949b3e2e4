/*
 * Client that loads game metadata in two ways. The first submits an n3 operation through doRead.
 * The second hands the pending loadGame call on Games.k to the internal g0.a, together with the
 * static converter a and the release hook b.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.zzbm;
import com.google.android.gms.tasks.Task;

public class h extends com.google.android.gms.internal.games.a3 {
    /**
     * Both objects are created once, when the class loads, and shared across all instances and
     * every call to b().
     */
    private static final PendingResultUtil.ResultConverter<GamesMetadata.LoadGamesResult, Game> a = new o3();
    private static final zzbm<GamesMetadata.LoadGamesResult> b = new p3();

    h(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    h(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Game> a() {
        return doRead(new n3(this));
    }

    public Task<b_2<Game>> b() {
        // asGoogleApiClient() adapts this client to the GoogleApiClient form that loadGame takes.
        return com.google.android.gms.games.internal.g0.a(Games.k.loadGame(asGoogleApiClient()), a, b);
    }
}
