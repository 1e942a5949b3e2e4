/*
 * Sends a byte payload and one String to a list of participant IDs through zzb on the zzbu
 * service.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.games.internal.zzbu;
import com.google.android.gms.games.internal.zze;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

final class u0 extends zzag<Void> {

  /**
   * A raw List whose elements must be Strings, because toArray into a String[] throws
   * ArrayStoreException on any other element type.
   */
  private final List participantIds;
  private final byte[] payload;
  private final String senderId;

  u0(RealTimeMultiplayerClient paramRealTimeMultiplayerClient,
      List paramList, byte[] paramArrayOfByte, String paramString) {
    super();
    participantIds =
        paramList;
    payload = paramArrayOfByte;
    senderId = paramString;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Void> paramTaskCompletionSource)
      throws RemoteException {
    // The null check runs when zza executes, not at construction, and checkNotNull throws
    // NullPointerException with this message.
    Preconditions.checkNotNull(participantIds, "Participant IDs must not be null");
    String[] arrayOfString =
        (String[]) participantIds.toArray(new String[participantIds.size()]);
    int i = ((zzbu) paramzze.getService()).zzb(payload, senderId, arrayOfString);
    // A return of exactly 0 passes null to a(...), and any other value, such as 2, passes an
    // ApiException from g.b(26601) to b(...).
    if (i == 0) {
      paramTaskCompletionSource.a((Void) null);
    } else {
      paramTaskCompletionSource.b(ApiExceptionUtil.fromStatus(g.b(26601)));
    }
  }
}
