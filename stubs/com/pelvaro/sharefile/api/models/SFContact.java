package com.pelvaro.sharefile.api.models;

/**
 * Stand-in for the ShareFile SDK (not served by any registry):  a contact (a user of the store as seen by another).
 */
public class SFContact extends SFODataObject {
    private String firstName;
    private String lastName;
    private String email;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
