/*
 * Operation keyed by a ListenerHolder key for turn-based match update listeners. When run, it
 * calls the client's o method and then passes Boolean true to the completion source.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbp;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.tasks.TaskCompletionSource;

final class i2 extends zzbp<OnTurnBasedMatchUpdateReceivedListener> {
    i2(TurnBasedMultiplayerClient turnBasedMultiplayerClient, ListenerHolder.a_2 key) {
        super(key);
    }

    @Override
    protected final void zzc(zze client, TaskCompletionSource<Boolean> taskCompletionSource) throws RemoteException, SecurityException {
        // If o throws, true is never passed on, and the exception propagates out of zzc.
        client.o();
        taskCompletionSource.a(Boolean.valueOf(true));
    }
}
