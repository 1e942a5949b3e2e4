/*
 * Converts a CommitSnapshotResult into freeze() of its snapshot metadata, or returns null when the
 * result or the metadata is null.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.snapshot.Snapshots;

final class t1 implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(@Nullable Result result) {
    Snapshots.CommitSnapshotResult res = (Snapshots.CommitSnapshotResult) result;
    // Checking res first keeps getSnapshotMetadata() from being called on null.
    if (res != null && res.getSnapshotMetadata() != null) {
      return res.getSnapshotMetadata().freeze();
    }
    return null;
  }
}
