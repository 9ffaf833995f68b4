/*
 * Contact fields with getter and setter pairs, plus a loadComplete flag that can be set but not
 * read through a method; UserInfoParser maps it to and from JSON, one key per field.
 */
package com.mirabex.tunekast3.models;

/**
 * The listener's contact details, sent with what they upload.
 */
public class UserInfo {
    private String firstName;
    private String lastName;
    private String email;
    private String telephone;
    /**
     * Parser copies a JSON value for a boolean field as is, so a non-boolean value fails at
     * field.set and the whole parse returns null; a missing key leaves false.
     */
    private boolean loadComplete;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
    }
}
