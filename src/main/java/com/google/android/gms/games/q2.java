/*
 * Boolean task: zza passes the value returned by zze's L() to the completion source's a(...), and
 * a RemoteException from L() leaves a(...) uncalled.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class q2 extends zzag<Boolean> {

  q2(VideosClient paramVideosClient) {
    super();
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Boolean> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(
        paramzze.L());
  }
}
