/*
 * Continuation that, once the earlier task finishes, submits a g1 read operation on the real-time
 * client and returns the task from that submission. It does not inspect the incoming task. g1 and
 * its h1 notifier read this object's holder, string and room config.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

final class f1 implements Continuation {
    private final RealTimeMultiplayerClient d;
    /**
     * These three fields are package-visible because g1 reads a, and h1, through g1, reads b and
     * c.
     */
    final ListenerHolder a;
    final String b;
    final RoomConfig c;

    f1(RealTimeMultiplayerClient realTimeMultiplayerClient, ListenerHolder holder, String str, RoomConfig roomConfig) {
        this.d = realTimeMultiplayerClient;
        this.a = holder;
        this.b = str;
        this.c = roomConfig;
    }

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        return this.d.doRead(new g1(this));
    }
}
