/*
 * Task body that keeps one Snapshot from construction and, in zza, hands it to zze's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class p1 extends zzag<Void> {
  private final Snapshot snapshot;

  p1(SnapshotsClient paramSnapshotsClient, Snapshot paramSnapshot) {
    super();
    snapshot = paramSnapshot;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException {
    paramzze.a(snapshot);
    // Reached only after a(snapshot) returns, because a RemoteException from that call propagates
    // out of zza first.
    paramTaskCompletionSource.a((Void) null);
  }
}
