/*
 * Result that pairs a given Status with no code: getCode returns null on every call and getStatus
 * returns the status passed to the constructor.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Status;

final class f3 implements Games.GetServerAuthCodeResult {
    private final Status a;

    f3(Games.zzc call, Status status) {
        this.a = status;
    }

    @Override
    public final String getCode() {
        return null;
    }

    @Override
    public final Status getStatus() {
        return this.a;
    }
}
