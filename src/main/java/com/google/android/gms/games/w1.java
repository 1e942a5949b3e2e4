/*
 * Turn-based Intent task: zza passes the Intent returned by zze's k() to the completion source's
 * a(...) with no null check.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class w1 extends zzag<Intent> {

  w1(TurnBasedMultiplayerClient paramTurnBasedMultiplayerClient) {
    super();
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource) throws
      RemoteException {
    paramTaskCompletionSource.a(paramzze.k());
  }
}
