/*
 * Operation built on zzbp for zzh listeners and keyed by a ListenerHolder key. When it runs, it
 * makes no call on the client and only passes Boolean true to the completion source.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbp;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.multiplayer.realtime.zzh;
import com.google.android.gms.tasks.TaskCompletionSource;

final class e1 extends zzbp<zzh> {
    /**
     * The real-time client argument is not stored; only the key reaches the superclass.
     */
    e1(RealTimeMultiplayerClient realTimeMultiplayerClient, ListenerHolder.a_2 key) {
        super(key);
    }

    @Override
    protected final void zzc(zze client, TaskCompletionSource<Boolean> taskCompletionSource) throws RemoteException, SecurityException {
        taskCompletionSource.a(Boolean.valueOf(true));
    }
}
