/*
 * Callback contract for reporting each marked attendance and the end of a scan.
 */
package com.belbevo.plicker.mvvm.navigator;

public interface RFIDAttendanceListener {
    void onAttendanceMarked(Object object, Object action);
    void onScanFinished();
}
