/*
 * Executes an API call by casting the connected client to zze and calling its a method with the
 * string given at construction and this call object.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.zze;

final class d3 extends Games.zzc {
    private final String a;

    d3(GoogleApiClient googleApiClient, String str) {
        super(googleApiClient);
        this.a = str;
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        ((zze) anyClient).a(this.a, this);
    }
}
