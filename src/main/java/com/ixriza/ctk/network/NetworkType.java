package com.ixriza.ctk.network;

/**
 * The kind of the network that is up.
 */
public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
