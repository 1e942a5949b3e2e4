/*
 * Notifier that reports a left room, with status 0 and the f1 string b as the room id. It sends
 * this to the zzh listener, and when that delivery fails it sends it to the RoomConfig's update
 * callback instead.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.multiplayer.realtime.zzh;

final class h1 implements ListenerHolder.Notifier {
    private final g1 a;

    h1(g1 operation) {
        this.a = operation;
    }

    @Override
    public final void notifyListener(Object obj) {
        ((zzh) obj).onLeftRoom(0, this.a.a.b);
    }

    @Override
    public final void onNotifyListenerFailed() {
        // Reaches the f1 fields through g1's continuation field, so the fallback uses the same
        // room config given to that continuation.
        this.a.a.c.getRoomUpdateCallback().onLeftRoom(0, this.a.a.b);
    }
}
