/*
 * Holds one id string. When zza runs, it calls client.d with that id and the fixed value 1, then
 * completes the Void task with null; the null step is reached only if client.d returns without
 * throwing.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class k2 extends zzag<Void> {
    private final String a;

    k2(TurnBasedMultiplayerClient turnBasedMultiplayerClient, String id) {
        this.a = id;
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException {
        client.d(this.a, 1);
        taskCompletionSource.a((Void) null);
    }
}
