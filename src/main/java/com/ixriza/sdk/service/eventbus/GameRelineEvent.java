package com.ixriza.sdk.service.eventbus;

/**
 * The game reconnected its player (IxriZaCore.gameReline).
 */
public class GameRelineEvent {
}
