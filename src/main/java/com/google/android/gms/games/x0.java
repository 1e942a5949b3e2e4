/*
 * Task holding one String; zza calls zze's b(string, 0) and then passes null to the completion
 * source's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class x0 extends zzag<Void> {

  private final String matchId;

  x0(RealTimeMultiplayerClient paramRealTimeMultiplayerClient, String paramString) {
    super();
    matchId = paramString;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException {
    paramzze.b(matchId, 0);
    // Runs only after b(...) returns normally, so a RemoteException leaves the completion source
    // untouched.
    paramTaskCompletionSource.a((Void) null);
  }
}
