/*
 * Status predicate for zzbn that is true when g() holds on the status or b() equals 4004.
 */
package com.google.android.gms.games;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.internal.zzbn;

final class v1 implements zzbn {
  @Override
  public boolean zza(@NonNull Status paramStatus) {
    return paramStatus.g() || paramStatus.b() == 4004;
  }
}
