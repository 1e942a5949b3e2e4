/*
 * Client for leaderboard operations, built on the a3 base class. Calls that return an Intent go
 * through doRead with small zzag task objects (s, x, y, z), and score submissions that return
 * nothing go through doWrite with a0 or b0. Every data load calls a method on Games.o with
 * asGoogleApiClient(), then passes the pending result and one or two of the shared static
 * converters to a g0 helper. The nested a_2 pairs an optional Leaderboard with a score buffer and
 * releases that buffer in release().
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.internal.g0;
import com.google.android.gms.games.internal.zzbm;
import com.google.android.gms.games.internal.zzbn;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.tasks.Task;

public class k extends com.google.android.gms.internal.games.a3 {
    /**
     * Each converter is created once when the class loads and reused by every call; a serves only
     * a(boolean), through g0.c.
     */
    private static final PendingResultUtil.ResultConverter<Leaderboards.LeaderboardMetadataResult, com.google.android.gms.games.leaderboard.a_2> a = new c0();
    /**
     * b and c are used together by a(String, boolean) and passed to g0.a in that order, converter
     * first and zzbm second.
     */
    private static final PendingResultUtil.ResultConverter<Leaderboards.LeaderboardMetadataResult, Leaderboard> b = new d0();
    private static final zzbm<Leaderboards.LeaderboardMetadataResult> c = new e0();
    /**
     * Used only by b(String, int, int), through g0.b.
     */
    private static final PendingResultUtil.ResultConverter<Leaderboards.LoadPlayerScoreResult, LeaderboardScore> d = new t();
    /**
     * The two submitScoreImmediate overloads pass e before f to g0.a, the reverse of the
     * converter-then-zzbm order used for b and c.
     */
    private static final zzbn e = new u();
    private static final PendingResultUtil.ResultConverter<Leaderboards.SubmitScoreResult, com.google.android.gms.games.leaderboard.h> f = new v();
    /**
     * Shared by all five score-page loads, so each of them yields a b_2 wrapping an a_2 holder.
     */
    private static final PendingResultUtil.ResultConverter<Leaderboards.LoadScoresResult, a_2> g = new w();

    /**
     * Result holder for score pages: the leaderboard may be null, and release() frees only the
     * score buffer, not the leaderboard.
     */
    public static class a_2 implements Releasable {
        private final Leaderboard a;
        private final com.google.android.gms.games.leaderboard.d b;

        public a_2(@Nullable Leaderboard leaderboard, @NonNull com.google.android.gms.games.leaderboard.d scores) {
            this.a = leaderboard;
            this.b = scores;
        }

        @Nullable
        public Leaderboard getLeaderboard() {
            return this.a;
        }

        @NonNull
        public com.google.android.gms.games.leaderboard.d getScores() {
            return this.b;
        }

        @Override // com.google.android.gms.common.api.Releasable
        public void release() {
            // The field is copied to a local and null-checked before release, so calling release()
            // on a holder built with a null buffer does nothing despite the @NonNull annotation.
            com.google.android.gms.games.leaderboard.d buffer = this.b;
            if (buffer != null) {
                buffer.release();
            }
        }
    }

    /**
     * The two constructors mirror the a3 base: one is bound to an Activity, the other to a
     * Context, and both take the same Games.a_2 parameters.
     */
    k(@NonNull Activity activity, @NonNull Games.a_2 clientParams) {
        super(activity, clientParams);
    }

    k(@NonNull Context context, @NonNull Games.a_2 clientParams) {
        super(context, clientParams);
    }

    /**
     * The three Intent overloads that take an id differ only in how many ints they capture: none
     * for x, one for y, two for z.
     */
    public Task<Intent> a(@NonNull String id) {
        return doRead(new x(this, id));
    }

    public Task<Intent> a(@NonNull String id, int first, int second) {
        return doRead(new z(this, id, first, second));
    }

    public Task<Intent> a(@NonNull String id, int first) {
        return doRead(new y(this, id, first));
    }

    /**
     * Takes no id, so loadLeaderboardMetadata is called with only the flag; the result goes
     * through converter a.
     */
    public Task<b_2<com.google.android.gms.games.leaderboard.a_2>> a(boolean flag) {
        return g0.c(Games.o.loadLeaderboardMetadata(asGoogleApiClient(), flag), a);
    }

    public Task<b_2<LeaderboardScore>> b(@NonNull String id, int first, int second) {
        return g0.b(Games.o.loadCurrentPlayerLeaderboardScore(asGoogleApiClient(), id, first, second), d);
    }

    /**
     * Uses the same Games.o method as a(boolean) but with an id, and routes the result through
     * g0.a with converters b and c.
     */
    public Task<b_2<Leaderboard>> a(@NonNull String id, boolean flag) {
        return g0.a(Games.o.loadLeaderboardMetadata(asGoogleApiClient(), id, flag), b, c);
    }

    /**
     * Loads a further page into an existing buffer; the 1 to 25 range on count is only an
     * annotation and nothing here checks it, and direction is passed on unchanged.
     */
    public Task<b_2<a_2>> a(@NonNull com.google.android.gms.games.leaderboard.d buffer, @IntRange(from = 1, to = 25) int count, int direction) {
        return g0.c(Games.o.loadMoreScores(asGoogleApiClient(), buffer, count, direction), g);
    }

    public Task<b_2<a_2>> a(@NonNull String id, int first, int second, @IntRange(from = 1, to = 25) int count) {
        return g0.c(Games.o.loadPlayerCenteredScores(asGoogleApiClient(), id, first, second, count), g);
    }

    /**
     * Same as the overload above, except that the flag selects the longer loadPlayerCenteredScores
     * form.
     */
    public Task<b_2<a_2>> a(@NonNull String id, int first, int second, @IntRange(from = 1, to = 25) int count, boolean flag) {
        return g0.c(Games.o.loadPlayerCenteredScores(asGoogleApiClient(), id, first, second, count, flag), g);
    }

    /**
     * Submits through doWrite and returns nothing, so the caller cannot observe completion; use
     * b(String, long) to get a Task.
     */
    public void a(@NonNull String id, long score) {
        doWrite(new a0(this, id, score));
    }

    public void a(@NonNull String id, long score, @NonNull String tag) {
        doWrite(new b0(this, id, score, tag));
    }

    public Task<b_2<a_2>> b(@NonNull String id, int first, int second, @IntRange(from = 1, to = 25) int count) {
        return g0.c(Games.o.loadTopScores(asGoogleApiClient(), id, first, second, count), g);
    }

    /**
     * Like b(id, first, second, count), but with the added flag passed to loadTopScores.
     */
    public Task<b_2<a_2>> b(@NonNull String id, int first, int second, @IntRange(from = 1, to = 25) int count, boolean flag) {
        return g0.c(Games.o.loadTopScores(asGoogleApiClient(), id, first, second, count, flag), g);
    }

    public Task<Intent> a() {
        return doRead(new s(this));
    }

    /**
     * Unlike a(String, long), this submits through Games.o and returns a Task that yields the
     * converted h value.
     */
    public Task<com.google.android.gms.games.leaderboard.h> b(@NonNull String id, long score) {
        return g0.a(Games.o.submitScoreImmediate(asGoogleApiClient(), id, score), e, f);
    }

    public Task<com.google.android.gms.games.leaderboard.h> b(@NonNull String id, long score, @NonNull String tag) {
        return g0.a(Games.o.submitScoreImmediate(asGoogleApiClient(), id, score, tag), e, f);
    }
}
