/*
 * Builds an Intent from a Room and an int, both fixed at construction, which zza passes to zze's
 * a(room, int) and then hands the result to the completion source's a(...).
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.RemoteException;

import com.google.android.gms.games.internal.zze;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.internal.games.zzag;
import com.google.android.gms.tasks.TaskCompletionSource;

final class s0 extends zzag<Intent> {

  /**
   * Passed unchanged as the second argument of a(...), with no range check done here.
   */
  private final int minParticipants;
  private final Room room;

  s0(RealTimeMultiplayerClient paramRealTimeMultiplayerClient, Room paramRoom,
      int paramInt) {
    super();
    room = paramRoom;
    minParticipants = paramInt;
  }

  @Override
  protected void zza(zze paramzze, TaskCompletionSource<Intent> paramTaskCompletionSource)
      throws RemoteException {
    paramTaskCompletionSource.a(paramzze.a(room, minParticipants));
  }
}
