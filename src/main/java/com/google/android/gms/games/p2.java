/*
 * Intent task: zza takes the Intent returned by zze's J() and passes it directly to the completion
 * source's a(...), with no null check.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class p2 extends zzag<Intent> {

  p2(VideosClient paramVideosClient) {
    super();
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(paramzze.J());
  }
}
