/*
 * Serializable holder of the app's descriptive settings: name, logo, description, version, author,
 * contact details, website, privacy text and developer credit. AppDetailsTask builds one from each
 * entry of the server's reply and stores it in AppConfig.settings. The class has no setters, so
 * changing a value means building a new instance.
 */
package com.bradavik.model;

import java.io.Serializable;

public class AboutInfo implements Serializable {

    private String name, logo, description, version, author, contact, email, website, privacy,
            developedBy;

    /**
     * Takes every value as given; null or empty strings are kept as they are, with no check or
     * default.
     */
    public AboutInfo(String name, String logo, String description, String version, String author,
                     String contact, String email, String website, String privacy,
                     String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacy = privacy;
        this.developedBy = developedBy;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getAuthor() {
        return author;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getDevelopedBy() {
        return developedBy;
    }
}
