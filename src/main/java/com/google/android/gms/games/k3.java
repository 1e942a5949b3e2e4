/*
 * A zzag task with no fields: zza asks the zze client's u method for an Intent and passes that
 * Intent unchanged to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class k3 extends zzag<Intent> {
    k3(f parent) {
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Intent> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.u());
    }
}
