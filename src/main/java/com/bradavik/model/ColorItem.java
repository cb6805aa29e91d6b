/*
 * Serializable value that pairs a color's id and name with its color code, kept as the strings
 * passed in and exposed only through getters.
 */
package com.bradavik.model;

import java.io.Serializable;

public class ColorItem implements Serializable {

    private String id, name, colorCode;

    public ColorItem(String id, String name, String colorCode) {
        this.id = id;
        this.name = name;
        this.colorCode = colorCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColorCode() {
        return colorCode;
    }
}
