/*
 * Unwraps a DeleteSnapshotResult to its snapshot ID, returns null for a null result, and throws
 * ClassCastException for any other type.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.snapshot.Snapshots;

final class r1 implements PendingResultUtil.ResultConverter {

  @Override
  public Object convert(@Nullable Result result) {
    Snapshots.DeleteSnapshotResult res = (Snapshots.DeleteSnapshotResult) result;
    if (res == null) {
      return null;
    }
    return res.getSnapshotId();
  }
}
