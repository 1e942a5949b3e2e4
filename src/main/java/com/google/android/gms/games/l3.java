/*
 * A zzag task with no fields: zza obtains a Bundle from the zze client's no-argument a method and
 * passes it unchanged to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class l3 extends zzag<Bundle> {
    l3(f parent) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Bundle> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.a());
    }
}
