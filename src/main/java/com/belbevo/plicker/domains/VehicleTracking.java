/*
 * Wraps the vehicle positions returned for students and for employees, and lets a single position
 * be passed between screens as a Parcel. Coordinates stay strings from parsing through the parcel,
 * and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belbevo.plicker.domains;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle positions for a student (or parent) or for an employee (Gson). Both lists are never null.
 */
public class VehicleTracking {

    /**
     * Initialised here, and because the class has a default constructor Gson runs these
     * initialisers, so a response lacking either key leaves an empty list.
     */
    private List<VehicleTrackingData> studentData = new ArrayList<>();
    private List<VehicleTrackingData> employeeData = new ArrayList<>();

    public List<VehicleTrackingData> getStudentData() {
        return studentData;
    }

    public List<VehicleTrackingData> getEmployeeData() {
        return employeeData;
    }

    /**
     * One vehicle's position, handed to VehicleTrackingActivity as "LAT_LONG_DATA".
     */
    public static class VehicleTrackingData implements Parcelable {

        private String vehicleName;
        private String latitude;
        private String longitude;

        /**
         * The only constructor, so Gson builds these entries without running any constructor and
         * sets the fields directly.
         */
        protected VehicleTrackingData(Parcel in) {
            vehicleName = in.readString();
            latitude = in.readString();
            longitude = in.readString();
        }

        public static final Creator<VehicleTrackingData> CREATOR = new Creator<VehicleTrackingData>() {
            @Override
            public VehicleTrackingData createFromParcel(Parcel in) {
                return new VehicleTrackingData(in);
            }

            @Override
            public VehicleTrackingData[] newArray(int size) {
                return new VehicleTrackingData[size];
            }
        };

        public String getVehicleName() {
            return vehicleName;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads them.
            dest.writeString(vehicleName);
            dest.writeString(latitude);
            dest.writeString(longitude);
        }
    }
}
