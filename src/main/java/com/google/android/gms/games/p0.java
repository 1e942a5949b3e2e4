/*
 * Implements the zzbm release hook for load-players results.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.games.internal.zzbm;

/** Releases the player buffer of a LoadPlayersResult. */
final class p0 implements zzbm {

  @Override
  public void release(@NonNull Object obj) {
    // An argument of any other type fails this cast with ClassCastException, and a null player
    // buffer is skipped.
    Players.LoadPlayersResult res = (Players.LoadPlayersResult) obj;
    if (res.getPlayers() != null) {
      res.getPlayers().release();
    }
  }
}
