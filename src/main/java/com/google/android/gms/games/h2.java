/*
 * Operation for turn-based match update listeners. It gives one listener holder to its zzbo
 * superclass and keeps a second. When run, it passes the second holder to the client's c method
 * and then hands null to the completion source.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbo;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.tasks.TaskCompletionSource;

final class h2 extends zzbo<OnTurnBasedMatchUpdateReceivedListener> {
    private final ListenerHolder a;

    h2(TurnBasedMultiplayerClient turnBasedMultiplayerClient, ListenerHolder holder, ListenerHolder updateHolder) {
        super(holder);
        this.a = updateHolder;
    }

    @Override
    protected final void zzb(zze client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException, SecurityException {
        // If c throws, the completion source never receives null and the RemoteException leaves
        // zzb.
        client.c(this.a);
        taskCompletionSource.a(null);
    }
}
