/*
 * A zzag task with no fields: zza takes the Player returned by the zze client's d method and
 * passes it unchanged to taskCompletionSource.a as the task result.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class l0 extends zzag<Player> {
    l0(o parent) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Player> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.d());
    }
}
