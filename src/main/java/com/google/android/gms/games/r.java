package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.games.multiplayer.Invitations;

final class r implements PendingResultUtil.ResultConverter {
  @Override
  public Object convert(Result result) {
    Invitations.LoadInvitationsResult res = (Invitations.LoadInvitationsResult) result;
    if (res == null) {
      return null;
    }
    return res.getInvitations();
  }
}
