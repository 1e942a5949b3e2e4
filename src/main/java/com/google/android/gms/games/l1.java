/*
 * Converts an open-snapshot Result into a SnapshotsClient.a_2. Status 0 gives an a_2 holding the
 * frozen snapshot, status 4004 gives an a_2 holding a b_2 conflict, and every other case returns
 * null.
 */
package com.google.android.gms.games;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

final class l1 implements PendingResultUtil.ResultConverter {
    @Override // com.google.android.gms.common.internal.PendingResultUtil.ResultConverter
    public final Object convert(@Nullable Result result) {
        Snapshots.OpenSnapshotResult openSnapshotResult = (Snapshots.OpenSnapshotResult) result;
        if (openSnapshotResult != null) {
            // freeze() runs before the status is examined, so both branches receive the frozen
            // snapshot; a missing snapshot stays null instead of throwing.
            Snapshot snapshot = openSnapshotResult.getSnapshot() != null ? openSnapshotResult.getSnapshot().freeze() : null;
            // Status 0 returns an a_2 even when the snapshot is null, so callers can get an a_2
            // whose snapshot is empty.
            if (openSnapshotResult.getStatus().b() == 0) {
                return new SnapshotsClient.a_2<>(snapshot, null);
            }
            if (openSnapshotResult.getStatus().b() == 4004) {
                // A conflict is built only when the snapshot, conflict id, conflicting snapshot
                // and resolution contents are all non-null. For example, status 4004 with a null
                // conflict id leaves conflict null, and the method falls through to return null.
                SnapshotsClient.b_2 conflict = (snapshot == null || openSnapshotResult.getConflictId() == null || openSnapshotResult.getConflictingSnapshot() == null || openSnapshotResult.getResolutionSnapshotContents() == null) ? null : new SnapshotsClient.b_2(snapshot, openSnapshotResult.getConflictId(), openSnapshotResult.getConflictingSnapshot().freeze(), openSnapshotResult.getResolutionSnapshotContents());
                if (conflict != null) {
                    return new SnapshotsClient.a_2<>(null, conflict);
                }
            }
        }
        return null;
    }
}
