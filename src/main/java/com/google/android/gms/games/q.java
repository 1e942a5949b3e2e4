/*
 * Intent task: zza calls j() on the zze instance and passes its return value straight to the
 * completion source's a(...), with no null check.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class q extends zzag<Intent> {

  q(a_2 client) {
    super();
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(paramzze.j());
  }
}
