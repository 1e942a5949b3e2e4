/*
 * Builds a zzag task with an Intent result: when zza runs, the two ints and the flag captured at
 * construction go unchanged, in that order, to client.a, and the returned Intent is handed to
 * taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class j2 extends zzag<Intent> {
    private final int a;
    private final int b;
    private final boolean c;

    j2(TurnBasedMultiplayerClient turnBasedMultiplayerClient, int first, int second, boolean flag) {
        this.a = first;
        this.b = second;
        this.c = flag;
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Intent> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.a(this.a, this.b, this.c));
    }
}
