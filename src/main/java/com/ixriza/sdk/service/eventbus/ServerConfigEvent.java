package com.ixriza.sdk.service.eventbus;

/**
 * The server config was fetched and stored (ServerConfigManager).
 */
public class ServerConfigEvent {
}
