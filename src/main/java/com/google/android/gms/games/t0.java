/*
 * Sends a byte payload through the service from getService(), cast to zzbu, whose zzb receives the
 * payload, one String and a one-element array holding the other String.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.games.internal.zzbu;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class t0 extends zzag<Void> {

  private final byte[] payload;
  private final String recipientId;
  private final String participantId;

  t0(RealTimeMultiplayerClient paramRealTimeMultiplayerClient, byte[] paramArrayOfByte,
                           String paramString1, String paramString2) {
    super();
    payload = paramArrayOfByte;
    recipientId = paramString1;
    participantId = paramString2;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException {
    // If getService() returns anything other than a zzbu, this cast throws ClassCastException
    // before any send.
    int i = ((zzbu) paramzze.getService())
        .zzb(payload, recipientId, new String[]{participantId});
    // Only an exact 0 takes this branch, so a return of 1 or -1 passes an ApiException built from
    // g.b(26601) to b(...).
    if (i == 0) {
      paramTaskCompletionSource.a((Void) null);
    } else {
      paramTaskCompletionSource.b(ApiExceptionUtil.fromStatus(g.b(26601)));
    }
  }
}
