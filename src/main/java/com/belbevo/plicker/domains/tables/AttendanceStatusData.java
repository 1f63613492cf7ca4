package com.belbevo.plicker.domains.tables;

/**
 * An attendance status such as Present or Absent (table attendance_status).
 */
public class AttendanceStatusData {

    private int statusId;
    private String statusName;

    public int getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }
}
