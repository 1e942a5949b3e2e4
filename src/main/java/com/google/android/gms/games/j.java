/*
 * Client for game invitations. One method submits a q3 read that yields an Intent. Registration
 * wraps an InvitationCallback in a ListenerHolder and pairs an r3 operation with an s3 operation
 * keyed by that holder. Unregistration rebuilds a matching argument from the same callback.
 * Invitation loading hands the pending loadInvitations call on Games.p, with a static converter,
 * to the internal g0.c.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.tasks.Task;

public class j extends com.google.android.gms.internal.games.a3 {
    /**
     * Created once and shared by every a(int) call, to turn each load result into the a_2
     * invitation type.
     */
    private static final PendingResultUtil.ResultConverter<Invitations.LoadInvitationsResult, com.google.android.gms.games.multiplayer.a_2> a = new r();

    public Task<Intent> a() {
        return doRead(new q3(this));
    }

    public Task<Boolean> b(@NonNull InvitationCallback invitationCallback) {
        // Uses the same simple-name tag as registration in a(InvitationCallback); if the two
        // strings differ, unregistration no longer targets the registered listener.
        return doUnregisterEventListener(com.google.android.gms.common.api.internal.f.a(invitationCallback,
                InvitationCallback.class.getSimpleName()));
    }

    j(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    j(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Void> a(@NonNull InvitationCallback invitationCallback) {
        ListenerHolder registerListener = registerListener(invitationCallback, InvitationCallback.class.getSimpleName());
        // The same holder is passed to r3 twice, and its b() goes to s3, so registration and its
        // paired s3 operation refer to one listener.
        return doRegisterEventListener(new r3(this, registerListener, registerListener), new s3(this, registerListener.b()));
    }

    public Task<b_2<com.google.android.gms.games.multiplayer.a_2>> b() {
        // Loads invitations by calling a(int) with 0.
        return a(0);
    }

    public Task<b_2<com.google.android.gms.games.multiplayer.a_2>> a(int i) {
        return com.google.android.gms.games.internal.g0.c(Games.p.loadInvitations(asGoogleApiClient(), i), a);
    }
}
