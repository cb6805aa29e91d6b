/*
 * Serializable holder of an id, name, email and phone; AppConfig.user holds one instance. The id
 * is fixed by the constructor, while name, email and phone can be changed later through their
 * setters.
 */
package com.bradavik.model;

import java.io.Serializable;

public class Banner implements Serializable {

    private String id, name, email, phone;

    public Banner(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
