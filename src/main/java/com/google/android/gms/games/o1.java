/*
 * Captures a title, two flags and a count at construction. When zza runs, it forwards them
 * unchanged and in that order to client.a and hands the returned Intent to taskCompletionSource.a.
 * The count is not range-checked here, so any int reaches the client.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class o1 extends zzag<Intent> {
    private final String a;
    private final boolean b;
    private final boolean c;
    private final int d;

    o1(SnapshotsClient snapshotsClient, String title, boolean firstFlag, boolean secondFlag, int count) {
        this.a = title;
        this.b = firstFlag;
        this.c = secondFlag;
        this.d = count;
    }

    @Override // com.google.android.gms.internal.games.zzag
    protected final void zza(zze client, TaskCompletionSource<Intent> taskCompletionSource) throws RemoteException {
        taskCompletionSource.a(client.a(this.a, this.b, this.c, this.d));
    }
}
