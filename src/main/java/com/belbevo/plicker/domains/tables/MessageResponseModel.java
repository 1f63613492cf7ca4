package com.belbevo.plicker.domains.tables;

/**
 * Messages of the communication inbox.
 */
public class MessageResponseModel {

    /**
     * A message (table message).
     */
    public static class Message {

        private boolean read;

        public boolean isRead() {
            return read;
        }
    }
}
