/*
 * Capture-overlay listener registration task: the superclass receives the first ListenerHolder,
 * and zzb passes the second, stored holder to zze's g(...) and then passes null to the completion
 * source's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbo;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.video.Videos;
import com.google.android.gms.tasks.TaskCompletionSource;

final class r2 extends zzbo<Videos.CaptureOverlayStateListener> {

  /**
   * This holder is separate from the one given to super, and in the code shown only this one
   * reaches g(...).
   */
  private final ListenerHolder listener;

  r2(VideosClient client, ListenerHolder paramListenerHolder, ListenerHolder listener) {
    super(paramListenerHolder);
    this.listener = listener;
  }

  @Override
  protected void zzb(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException, SecurityException {
    paramzze.g(listener);
    paramTaskCompletionSource.a((Void) null);
  }
}
