/*
 * Read operation that passes the String returned by the client's b method straight to the
 * completion source. f.c() submits it, and that method is marked as needing GET_ACCOUNTS.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class i3 extends zzag<String> {
    i3(f owner) {
    }

    @Override
    protected final void zza(zze client, TaskCompletionSource<String> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.b());
    }
}
