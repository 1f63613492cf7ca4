/*
 * Reads the selected school server's code, type and URL from a Domain stored as JSON under the
 * SelectedDomain preference. It parses the JSON again on each call, so later writes to the
 * preference are seen at once. With nothing selected, the getters return 0, 0 and null.
 */
package com.belbevo.plicker.utils;

import com.belbevo.plicker.domains.tables.Domain;
import com.google.gson.Gson;

/**
 * The selected school server, read from the "SelectedDomain" preference (Domain JSON).
 */
public class ServerData {

    private static Domain getDomain() {
        String value = PreferenceService.getInstance().getString("SelectedDomain");
        return value == null ? null : new Gson().fromJson(value, Domain.class);
    }

    public static int getServerCode() {
        Domain domain = getDomain();
        return domain == null ? 0 : domain.getServerCode();
    }

    public static int getType() {
        Domain domain = getDomain();
        return domain == null ? 0 : domain.getType();
    }

    public static String getServerUrl() {
        Domain domain = getDomain();
        return domain == null ? null : domain.getServerUrl();
    }
}
