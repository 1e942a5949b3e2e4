/*
 * Maps message direction between the enum and the integer codes 0 and 1. direction() turns a code
 * into a constant and value() turns a constant back into its code.
 */
package com.ixriza.im.client.message.core;

public enum MessageDirection {
    Send(0), Receive(1);

    private int value;

    MessageDirection(int direction) {
        value = direction;
    }

    /**
     * Rejects any code other than 0 or 1 with IllegalArgumentException. The initial Send is always
     * overwritten before the method returns.
     */
    public static MessageDirection direction(int direction) {
        MessageDirection messageDirection = MessageDirection.Send;
        switch (direction) {
            case 0:
                messageDirection = MessageDirection.Send;
                break;
            case 1:
                messageDirection = MessageDirection.Receive;
                break;
            default:
                throw new IllegalArgumentException("direction " + direction + " is invalid");
        }
        return messageDirection;
    }

    public int value() {
        return value;
    }
}
