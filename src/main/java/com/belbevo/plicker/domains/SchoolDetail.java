/*
 * Holds the school's social, website, store, map and payment-terms links plus its coordinates,
 * read by Gson from keys that match the field names. Every field, latitude and longitude included,
 * is a string, so callers parse coordinates themselves, and a key missing from the stored JSON
 * leaves its getter returning null. Renaming a field changes the key Gson looks for.
 */
package com.belbevo.plicker.domains;

/**
 * The school's links and location, held in the "SelectedDomain" preference (Gson).
 */
public class SchoolDetail {

    private String facebookUrl;
    private String instagramUrl;
    private String trackingAppPackage;
    private String storeUrlPrefix;
    private String twitterUrl;
    private String websiteUrl;
    private String youtubeUrl;
    private String locationUrl;
    private String latitude;
    private String longitude;
    private String britannicaUrl;
    private String onlinePayTncUrl;

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getTrackingAppPackage() {
        return trackingAppPackage;
    }

    public String getStoreUrlPrefix() {
        return storeUrlPrefix;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBritannicaUrl() {
        return britannicaUrl;
    }

    public String getOnlinePayTncUrl() {
        return onlinePayTncUrl;
    }
}
