/*
 * Capture-overlay listener removal task keyed by a ListenerKey given to the superclass; zzc calls
 * zze's N() and then passes true to the completion source's a(...).
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.internal.zzbp;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.video.Videos;
import com.google.android.gms.tasks.TaskCompletionSource;

final class s2 extends zzbp<Videos.CaptureOverlayStateListener> {

  s2(VideosClient paramVideosClient, ListenerHolder.ListenerKey listenerKey) {
    super(listenerKey);
  }

  @Override
  protected void zzc(zze paramzze, TaskCompletionSource<Boolean> paramTaskCompletionSource)
      throws RemoteException, SecurityException {
    paramzze.N();
    // True is passed whenever N() returns, and an exception from N() skips this line.
    paramTaskCompletionSource.a(true);
  }
}
