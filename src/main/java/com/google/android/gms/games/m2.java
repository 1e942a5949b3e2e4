/*
 * A zzag task with no fields: zza calls the zze client's A method, boxes the returned int with
 * Integer.valueOf and passes the boxed value to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class m2 extends zzag<Integer> {
    m2(TurnBasedMultiplayerClient turnBasedMultiplayerClient) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Integer> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(Integer.valueOf(client.A()));
    }
}
