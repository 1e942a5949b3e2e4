/*
 * Wraps one call on the zze client as a zzag task with an Integer result. The constructor captures
 * a listener holder, a byte array and two strings. When zza runs, it passes all four to client.a
 * and sends the returned number to either the failure path or the result path.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class j1 extends zzag<Integer> {
    private final ListenerHolder a;
    private final byte[] b;
    private final String c_3;
    private final String d;

    j1(RealTimeMultiplayerClient realTimeMultiplayerClient, ListenerHolder listenerHolder, byte[] data, String first, String second) {
        this.a = listenerHolder;
        this.b = data;
        this.c_3 = first;
        this.d = second;
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Integer> taskCompletionSource) throws RemoteException {
        Integer result = client.a(this.a, this.b, this.c_3, this.d);
        // -1 is reported as a failure
        if (result.intValue() == -1) {
            // Only the exact value -1 takes this branch; any other Integer, including 0 or other
            // negative values, becomes the task result unchanged.
            taskCompletionSource.b(com.google.android.gms.common.internal.c.a(g.b(26601)));
        } else {
            taskCompletionSource.a(result);
        }
    }
}
