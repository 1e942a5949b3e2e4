/*
 * Intent task: zza passes the stored String and two fixed -1 values to zze's a(String, int, int)
 * and hands the returned Intent to the completion source's a(...).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class x extends zzag<Intent> {

  private final String gameId;

  x(LeaderboardsClient client, String paramString) {
    super();
    gameId = paramString;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(paramzze.a(gameId, -1, -1));
  }
}
