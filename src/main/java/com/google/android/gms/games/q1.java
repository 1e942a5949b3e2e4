/*
 * Chooses between two exception types when a snapshot open fails.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.games.internal.zzbl;
import com.google.android.gms.games.snapshot.Snapshots;

/** Maps the status of a snapshot open to an ApiException. */
final class q1 implements zzbl {

  @Override
  public ApiException zza(@NonNull Status s, @NonNull Object result) {
    Snapshots.OpenSnapshotResult res = (Snapshots.OpenSnapshotResult) result;
    // The snapshot-specific exception needs all three conditions, with b() equal to 26572 and a
    // snapshot and metadata present; for example, 26572 with a null snapshot still falls through
    // to fromStatus.
    if (s.b() == 26572
        && res.getSnapshot() != null
        && res.getSnapshot().getMetadata() != null) {
      return new SnapshotsClient.SnapshotContentUnavailableApiException(s,
          res.getSnapshot().getMetadata().freeze());
    }
    return ApiExceptionUtil.fromStatus(s);
  }
}
