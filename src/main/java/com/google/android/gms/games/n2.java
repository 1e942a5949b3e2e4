/*
 * Holds one id string. zza calls client.a with only that id, then completes the Void task with
 * null; that step is reached only when client.a returns without throwing.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class n2 extends zzag<Void> {
    private final String a;

    n2(TurnBasedMultiplayerClient turnBasedMultiplayerClient, String id) {
        this.a = id;
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException {
        client.a(this.a);
        taskCompletionSource.a((Void) null);
    }
}
