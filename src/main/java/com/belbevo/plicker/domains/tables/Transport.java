package com.belbevo.plicker.domains.tables;

/**
 * The user's bus tracking links (table transport).
 */
public class Transport {

    private String pickupUrl;
    private String dropUrl;

    public String getPickupUrl() {
        return pickupUrl;
    }

    public String getDropUrl() {
        return dropUrl;
    }
}
