/*
 * Describes the chosen school server, restored from JSON by Gson: a numeric server code and type,
 * the server URL and the nested school links, which are null if the key is absent.
 */
package com.belbevo.plicker.domains.tables;

import com.belbevo.plicker.domains.SchoolDetail;

/**
 * The selected school server (the "SelectedDomain" preference, Gson).
 */
public class Domain {

    private int serverCode;
    private int type;
    private String serverUrl;
    private SchoolDetail schoolDetail;

    public int getServerCode() {
        return serverCode;
    }

    public int getType() {
        return type;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public SchoolDetail getSchoolDetail() {
        return schoolDetail;
    }
}
