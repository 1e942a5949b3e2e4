package com.ixriza.sdk.callback.social.game;

/**
 * The game's handler for what a social page asks the game to open.
 */
public interface GameActionCallback {
    void action(GameSupportAction action);
}
