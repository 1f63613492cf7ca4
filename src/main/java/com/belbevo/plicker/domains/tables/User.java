/*
 * Mirrors one row of the user table; read fills each field from the column of the same name. Int
 * fields stay 0 and string fields null when their column is NULL, so 0 also means not set, and
 * renaming a field stops its column from being read.
 */
package com.belbevo.plicker.domains.tables;

/**
 * The signed-in user (table user).
 */
public class User {

    private String imageUrl;
    private String academicYearId;
    private String currentAcademicYearId;
    private int sectionId;
    private int classId;
    private int assignedClassId;
    private String biometricCode;
    private int studentId;
    private int studentProfileId;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAcademicYearId() {
        return academicYearId;
    }

    public String getCurrentAcademicYearId() {
        return currentAcademicYearId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getClassId() {
        return classId;
    }

    public int getAssignedClassId() {
        return assignedClassId;
    }

    public String getBiometricCode() {
        return biometricCode;
    }

    public int getStudentId() {
        return studentId;
    }

    public int getStudentProfileId() {
        return studentProfileId;
    }
}
