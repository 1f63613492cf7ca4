package com.belbevo.plicker.domains.tables;

import java.util.List;

/**
 * The circulars of the signed-in user (Gson); the unread ones are counted for the badge.
 */
public class CircularModel {

    private List<Circular> circulars;

    public List<Circular> getCirculars() {
        return circulars;
    }

    public static class Circular {

        private boolean read;

        public boolean isRead() {
            return read;
        }
    }
}
