package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;

/**
 * Outcome of asking for the state of the player's latest avatar; the error code is one of
 * MediaConstants'.
 */
public interface GetLatestAvatarInfoCallback {

    void onSuccess(GetLatestAvatarInfoResp resp);

    void onError(int code);
}
