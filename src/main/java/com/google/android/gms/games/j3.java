/*
 * A zzag task with no captured state: when zza runs, it asks the zze client's y method for a
 * String and hands that string unchanged to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class j3 extends zzag<String> {
    j3(f parent) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<String> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.y());
    }
}
