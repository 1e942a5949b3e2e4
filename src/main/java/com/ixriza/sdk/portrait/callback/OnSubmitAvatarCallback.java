package com.ixriza.sdk.portrait.callback;

import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;

/**
 * Outcome of picking or capturing an avatar: onUploading once the cropped picture is on its way
 * to the server, then onSuccess with the server's answer or onError with a MediaConstants code.
 */
public interface OnSubmitAvatarCallback {

    void onSuccess(SubmitAvatarResp resp);

    void onError(int code);

    void onUploading();
}
