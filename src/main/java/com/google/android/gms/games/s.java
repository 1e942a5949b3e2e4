/*
 * Leaderboard Intent task: zza passes the Intent returned by zze's h() straight to the completion
 * source's a(...).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class s extends zzag<Intent> {
  s(LeaderboardsClient client) {
    super();
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(paramzze.h());
  }
}
