/*
 * Accepts a status when its g() check holds or when its b() value equals 5.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.zzbn;

final class e2 implements zzbn {
    e2() {
    }

    @Override
    public final boolean zza(@NonNull Status status) {
        return status.g() || status.b() == 5;
    }
}
