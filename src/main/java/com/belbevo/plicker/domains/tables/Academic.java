package com.belbevo.plicker.domains.tables;

/**
 * An academic year (table academic_year).
 */
public class Academic {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
