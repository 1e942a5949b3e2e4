package com.ixriza.im.client.message.core;

/**
 * The encoded form of a message content: its type and its bytes (JSON text for every content).
 */
public class MessagePayload {
    public int contentType;
    public byte[] binaryContent;

    public MessagePayload() {
    }
}
