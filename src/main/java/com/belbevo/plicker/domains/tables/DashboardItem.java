package com.belbevo.plicker.domains.tables;

/**
 * A dashboard tile. The default tiles come from string arrays; rows of table dashboard_item hide
 * tiles or give them a value (a badge).
 */
public class DashboardItem {

    private String appId;
    private String name;
    private String value;
    private boolean hidden;

    public DashboardItem() {
    }

    public DashboardItem(String appId, String name) {
        this.appId = appId;
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isHidden() {
        return hidden;
    }
}
