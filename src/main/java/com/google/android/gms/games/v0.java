/*
 * Sends a payload to one String ID by calling zze's a(byte[], String) directly, not through
 * getService().
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class v0 extends zzag<Void> {
  private final byte[] payload;
  private final String participantId;

  v0(RealTimeMultiplayerClient paramRealTimeMultiplayerClient,
      byte[] paramArrayOfByte, String paramString) {
    super();
    payload = paramArrayOfByte;
    participantId = paramString;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException {
    int i = paramzze.a(payload, participantId);
    // Only a return of 0 passes null to a(...), while any nonzero value passes an ApiException
    // from g.b(26601) to b(...).
    if (i == 0) {
      paramTaskCompletionSource.a((Void) null);
    } else {
      paramTaskCompletionSource.b(ApiExceptionUtil.fromStatus(g.b(26601)));
    }
  }
}
