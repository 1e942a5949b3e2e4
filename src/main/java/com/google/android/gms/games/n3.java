/*
 * A zzag task with no fields: zza takes the Game returned by the zze client's f method and passes
 * it unchanged to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class n3 extends zzag<Game> {
    n3(h parent) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Game> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.f());
    }
}
