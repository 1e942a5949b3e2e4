/*
 * Casts the result to OpenSnapshotResult and returns it unchanged; null passes through as null,
 * and any other type throws ClassCastException.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.snapshot.Snapshots;

final class u1 implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(@Nullable Result result) {
    return (Snapshots.OpenSnapshotResult) result;
  }
}
