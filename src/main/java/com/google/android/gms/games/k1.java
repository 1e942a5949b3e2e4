/*
 * A zzag task with no fields: zza calls the zze client's F method, boxes the returned int with
 * Integer.valueOf and passes it to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class k1 extends zzag<Integer> {
    k1(SnapshotsClient snapshotsClient) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Integer> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(Integer.valueOf(client.F()));
    }
}
