/*
 * Turns a LoadPlayersResult into the first Player in its buffer, or null when the result or buffer
 * is null or the buffer is empty.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

final class q0 implements PendingResultUtil.ResultConverter {

  private static Player firstPlayer(@Nullable Players.LoadPlayersResult result) {
    if (result == null) {
      return null;
    }

    PlayerBuffer buffer = result.getPlayers();
    try {
      if (buffer == null || buffer.getCount() <= 0) {
        return null;
      } else {
        return buffer.get(0).freeze();
      }
    } finally {
      if (buffer != null) {
        buffer.release();
      }
    }
  }

  @Override
  public Object convert(@Nullable Result result) {
    return firstPlayer((Players.LoadPlayersResult) result);
  }
}
