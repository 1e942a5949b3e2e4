package com.ixriza.im.client.message.core;

public enum PersistFlag {
    No_Persist, Persist
}
