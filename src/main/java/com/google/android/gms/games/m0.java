/*
 * Holds a Player. When zza runs, it wraps that player in a new PlayerEntity, passes it to client.a
 * and hands the returned Intent to taskCompletionSource.a.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class m0 extends zzag<Intent> {
    private final Player a;

    m0(o parent, Player player) {
        this.a = player;
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Intent> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.a(new PlayerEntity(this.a)));
    }
}
