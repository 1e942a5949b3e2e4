/*
 * Invitation-listener registration task: the first holder goes to the superclass, and zzb passes
 * the second, stored holder to zze's a(...) before passing null to the completion source's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbo;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.tasks.TaskCompletionSource;

final class r3 extends zzbo<OnInvitationReceivedListener> {
  private final ListenerHolder listener;

  r3(InvitationsClient client, ListenerHolder listenerHolder, ListenerHolder listenerHolder1) {
    super(listenerHolder);
    listener = listenerHolder1;
  }

  @Override
  protected void zzb(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException, SecurityException {
    // If a(listener) throws RemoteException or SecurityException, the completion source below is
    // not called.
    paramzze.a(listener);
    paramTaskCompletionSource.a((Void) null);
  }
}
