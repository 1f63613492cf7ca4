/*
 * Holds the option lists returned for group- or section-wise attendance, all built from one
 * id-and-name entry type. Gson leaves any list whose key is absent from the response null, so
 * callers check before use.
 */
package com.belbevo.plicker.domains;

import java.util.List;

/**
 * Classes, groups, periods and sections for group/section-wise attendance, and the subjects of
 * one class or section (Gson).
 */
public class GroupWiseAttendance {

    private List<GroupWiseData> classList;
    private List<GroupWiseData> groupList;
    private List<GroupWiseData> periodList;
    private List<GroupWiseData> sectionList;
    private List<GroupWiseData> subjectList;

    public List<GroupWiseData> getClassList() {
        return classList;
    }

    public List<GroupWiseData> getGroupList() {
        return groupList;
    }

    public List<GroupWiseData> getPeriodList() {
        return periodList;
    }

    public List<GroupWiseData> getSectionList() {
        return sectionList;
    }

    public List<GroupWiseData> getSubjectList() {
        return subjectList;
    }

    public static class GroupWiseData {

        /**
         * Both id and name are read as strings; an entry holds nothing else.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
