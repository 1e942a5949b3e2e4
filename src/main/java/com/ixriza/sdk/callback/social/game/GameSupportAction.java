package com.ixriza.sdk.callback.social.game;

/**
 * Screens of the game that a social page or a push can ask for.
 */
public enum GameSupportAction {
    OpenGameMall,
    OpenEventCenter
}
