/*
 * Continuation that, without inspecting the incoming task, passes the holder's b() to the
 * real-time client's doUnregisterEventListener. It returns the resulting Boolean task so the chain
 * continues with it.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

final class i1 implements Continuation {
    private final ListenerHolder a;
    private final RealTimeMultiplayerClient b;

    i1(RealTimeMultiplayerClient realTimeMultiplayerClient, ListenerHolder holder) {
        this.b = realTimeMultiplayerClient;
        this.a = holder;
    }

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        return this.b.doUnregisterEventListener(this.a.b());
    }
}
