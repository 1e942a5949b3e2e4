package com.ixriza.sdk.terms;

/**
 * The player's answer on the policy terms screen.
 */
public interface ResultCallback {
    void onAccept();

    void onRefuse();
}
