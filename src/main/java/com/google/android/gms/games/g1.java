/*
 * Read operation that, when run, calls a on the listener holder kept by its f1 continuation with a
 * new h1 notifier, then hands null to the completion source; the client argument is not used.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class g1 extends zzag<Void> {
    final f1 a;

    g1(f1 continuation) {
        this.a = continuation;
    }

    @Override
    protected final void zza(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException {
        // Goes through this.a.a, the holder field of f1, so the notifier reaches the listener
        // supplied when the continuation was built.
        this.a.a.a(new h1(this));
        taskCompletionSource.a(null);
    }
}
