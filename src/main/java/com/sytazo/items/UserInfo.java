package com.sytazo.items;

/**
 * The logged-in user, as the login and profile answers describe it.
 */
public class UserInfo {

    /**
     * There are no setters. A changed profile needs a new UserInfo in AppConfig.currentUser.
     */
    private String id, name, email, phone;

    public UserInfo(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
