/*
 * Invitation-listener removal task: the ListenerKey goes to the superclass, and zzc calls zze's
 * m() and then passes true to the completion source's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbp;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.tasks.TaskCompletionSource;

final class s3 extends zzbp<OnInvitationReceivedListener> {

  s3(InvitationsClient paramInvitationsClient, ListenerHolder.ListenerKey listenerKey) {
    super(listenerKey);
  }

  @Override
  protected void zzc(zze paramzze, TaskCompletionSource<Boolean> paramTaskCompletionSource)
      throws RemoteException, SecurityException {
    paramzze.m();
    // Reached only when m() returns without throwing, and true is then passed unconditionally.
    paramTaskCompletionSource.a(true);
  }
}
