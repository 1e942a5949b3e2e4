/*
 * Operation that passes the View given at construction to the client's a method and then hands
 * null to the completion source. The owning f client is not stored.
 */
package com.google.android.gms.games;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class h3 extends zzag<Void> {
    private final View a;

    h3(f owner, View view) {
        this.a = view;
    }

    @Override
    protected final void zza(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException {
        client.a(this.a);
        taskCompletionSource.a(null);
    }
}
