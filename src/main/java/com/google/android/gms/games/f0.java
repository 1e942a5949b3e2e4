/*
 * Operation that passes its stored int to the client's b method and then hands null, the Void
 * result, to the completion source.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class f0 extends zzag<Void> {
    private final int a;

    f0(l owner, int i) {
        this.a = i;
    }

    @Override
    protected final void zza(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException {
        // If b throws RemoteException, the line that hands null to the completion source is never
        // reached.
        client.b(this.a);
        taskCompletionSource.a(null);
    }
}
