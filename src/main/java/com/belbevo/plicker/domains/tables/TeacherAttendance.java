/*
 * Wraps the student list for class attendance and lets each student entry travel between screens
 * as a Parcel. The SerializedName annotations map the response's lowercase keys, such as studentid
 * and rollno, onto the camel-case fields. status and statusId have setters, so marking attendance
 * changes these same objects.
 */
package com.belbevo.plicker.domains.tables;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The students of a class for attendance (Gson).
 */
public class TeacherAttendance {

    private ArrayList<TeacherAttendanceData> studentList;

    public ArrayList<TeacherAttendanceData> getStudentList() {
        return studentList;
    }

    /**
     * One student; status and statusId are set while marking and travel in the parcel.
     */
    public static class TeacherAttendanceData implements Parcelable {

        @SerializedName("studentid")
        private String studentId;
        @SerializedName("name")
        private String name;
        @SerializedName("rollno")
        private String rollNo;
        /**
         * Starts as an empty string; since the class has a no-argument constructor, Gson keeps
         * this default when the response has no status key, so an unmarked student reads "" rather
         * than null.
         */
        @SerializedName("status")
        private String status = "";
        /**
         * Unlike status it has no default: null until the response or setStatusId supplies one.
         */
        @SerializedName("statusid")
        private String statusId;

        public TeacherAttendanceData() {
        }

        /**
         * Reads the five strings in the order writeToParcel writes them; a status written as null
         * reads back as null, not "".
         */
        protected TeacherAttendanceData(Parcel in) {
            studentId = in.readString();
            name = in.readString();
            rollNo = in.readString();
            status = in.readString();
            statusId = in.readString();
        }

        public static final Creator<TeacherAttendanceData> CREATOR = new Creator<TeacherAttendanceData>() {
            @Override
            public TeacherAttendanceData createFromParcel(Parcel in) {
                return new TeacherAttendanceData(in);
            }

            @Override
            public TeacherAttendanceData[] newArray(int size) {
                return new TeacherAttendanceData[size];
            }
        };

        public String getStudentId() {
            return studentId;
        }

        public String getName() {
            return name;
        }

        public String getRollNo() {
            return rollNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusId() {
            return statusId;
        }

        public void setStatusId(String statusId) {
            this.statusId = statusId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(studentId);
            dest.writeString(name);
            dest.writeString(rollNo);
            dest.writeString(status);
            dest.writeString(statusId);
        }
    }
}
