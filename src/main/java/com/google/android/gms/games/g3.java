/*
 * Operation that passes its stored int to the client's one-argument a method and then hands null,
 * the Void result, to the completion source.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class g3 extends zzag<Void> {
    private final int a;

    g3(f owner, int i) {
        this.a = i;
    }

    @Override
    protected final void zza(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException {
        // A RemoteException from this call propagates out of zza before null is handed on.
        client.a(this.a);
        taskCompletionSource.a(null);
    }
}
