package com.ixriza.sdk.social.game;

import com.ixriza.sdk.callback.social.game.GameActionCallback;

/**
 * Holds the game's handler for the game screens that social pages and pushes ask for.
 */
public class GameCallbackManager {

    private static class InstanceHolder {
        private static final GameCallbackManager instance = new GameCallbackManager();
    }

    public static GameCallbackManager getInstance() {
        return InstanceHolder.instance;
    }

    private volatile GameActionCallback gameActionCallBack;

    private GameCallbackManager() {
    }

    public void setGameActionCallBack(GameActionCallback callback) {
        this.gameActionCallBack = callback;
    }

    public GameActionCallback getGameActionCallBack() {
        return gameActionCallBack;
    }
}
