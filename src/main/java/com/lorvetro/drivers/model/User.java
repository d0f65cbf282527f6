/*
 * Immutable pair of a driver's first and last name, as DBHelper.getUser reads them from the user
 * table.
 */
package com.lorvetro.drivers.model;

public class User {
    private final String fname;
    private final String lname;

    public User(String fname, String lname) {
        this.fname = fname;
        this.lname = lname;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }
}
