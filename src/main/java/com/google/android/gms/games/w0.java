/*
 * Task holding one String; zza calls zze's d(string, 0) and then passes null to the completion
 * source's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class w0 extends zzag<Void> {
  private final String invitationId;

  w0(RealTimeMultiplayerClient paramRealTimeMultiplayerClient,
      String paramString) {
    super();
    invitationId = paramString;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException {
    paramzze.d(invitationId, 0);
    // Skipped if d(...) throws RemoteException, which then propagates out of zza.
    paramTaskCompletionSource.a((Void) null);
  }
}
