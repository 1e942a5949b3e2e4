package com.ixriza.sdk.service.eventbus;

/**
 * The game's player came online (IxriZaCore.gameOnline).
 */
public class GameOnlineEvent {
}
