/*
 * A zzag task with no fields: zza calls the zze client's w method, boxes the returned int with
 * Integer.valueOf and passes it to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class m3 extends zzag<Integer> {
    m3(f parent) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Integer> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(Integer.valueOf(client.w()));
    }
}
