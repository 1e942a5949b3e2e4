package com.ixriza.im.client.model;

import com.ixriza.im.client.message.Message;

/**
 * The key of a conversation: its type, its target (a user id or a group id) and its line.
 */
public class Conversation {

    public enum ConversationType {
        // Single must stay 0 and Group 1: the game is sent getValue() + 1 as its chat type.
        Single(0), Group(1);

        private int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ConversationType type(int type) {
            switch (type) {
                case 0:
                    return Single;
                case 1:
                    return Group;
                default:
                    throw new IllegalArgumentException("type " + type + " is invalid");
            }
        }
    }

    public ConversationType type;
    public String target;
    public int line;

    public Conversation(ConversationType type, String target, int line) {
        this.type = type;
        this.target = target;
        this.line = line;
    }

    public boolean isGroup() {
        return type == ConversationType.Group;
    }

    public boolean isPrivate() {
        return type == ConversationType.Single;
    }

    /**
     * Two messages are the same when they have the same local id in the same conversation.
     */
    public static boolean isSame(Message m1, Message m2) {
        return m1.messageId == m2.messageId && m1.conversation.equals(m2.conversation);
    }

    public static int hashCode(Message message) {
        return 31 * message.conversation.hashCode() + (int) (message.messageId ^ (message.messageId >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Conversation that = (Conversation) o;
        return line == that.line && type == that.type && (target == null ? that.target == null : target.equals(that.target));
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return 31 * result + line;
    }
}
