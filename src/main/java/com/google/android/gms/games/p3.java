/*
 * Release hook for load-games results that releases the game buffer only when getGames() is
 * non-null.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.games.internal.zzbm;

final class p3 implements zzbm {

  @Override
  public void release(@NonNull Object obj) {
    // An argument of any other type throws ClassCastException here.
    GamesMetadata.LoadGamesResult res = (GamesMetadata.LoadGamesResult) obj;
    if (res.getGames() != null) {
      res.getGames().release();
    }
  }
}
