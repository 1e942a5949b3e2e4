/*
 * Executes an API call by casting the connected client to zze and passing this call object to its
 * b method; the call carries no arguments of its own.
 */
package com.google.android.gms.games;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.internal.zze;

final class e3 extends Games.zzd {
    e3(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        ((zze) anyClient).b(this);
    }
}
