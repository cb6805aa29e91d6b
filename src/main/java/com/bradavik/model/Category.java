/*
 * Serializable value for one category: its id, name, full and thumbnail image paths and an item
 * count, all kept as strings and read only through getters.
 */
package com.bradavik.model;

import java.io.Serializable;

public class Category implements Serializable {

    private String id, name, image, thumb, count;

    public Category(String id, String name, String image, String thumb, String count) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getCount() {
        return count;
    }
}
