/*
 * Intent task for invitations: zza takes the Intent returned by zze's l() and passes it to the
 * completion source's a(...) without checking it.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class q3 extends zzag<Intent> {

  q3(InvitationsClient paramInvitationsClient) {
    super();
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(paramzze.l());
  }
}
