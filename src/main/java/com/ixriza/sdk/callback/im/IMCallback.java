package com.ixriza.sdk.callback.im;

/**
 * The game's listener for chat events, handed to IMProviderService.
 */
public interface IMCallback {
}
