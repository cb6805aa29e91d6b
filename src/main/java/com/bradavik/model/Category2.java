/*
 * Plain holder for one item's id and image, its view, download and rating counts, and its tags,
 * all stored as strings. It is the element type of ColorListLoadListener and AppConfig.gifList.
 * Unlike Banner, it is not Serializable.
 */
package com.bradavik.model;

public class Category2 {

    /**
     * resolution, size and userRating are never set by the constructor, so they keep these
     * defaults ("" and "0") until their setters run.
     */
    private String id, image, averageRating, totalViews, tags, totalDownload,
            resolution = "", totalRate, size = "", userRating = "0";

    /**
     * The parameter order differs from the field order: totalViews comes before totalRate and
     * averageRating, and tags comes last, so callers passing arguments by position must follow
     * this signature.
     */
    public Category2(String id, String image, String totalViews, String totalRate, String averageRating,
                     String totalDownload, String tags) {
        this.id = id;
        this.image = image;
        this.totalViews = totalViews;
        this.tags = tags;
        this.totalRate = totalRate;
        this.averageRating = averageRating;
        this.totalDownload = totalDownload;
    }

    public String getId() {
        return id;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getImage() {
        return image;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalDownload(String totalDownload) {
        this.totalDownload = totalDownload;
    }

    public String getTags() {
        return tags;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSize() {
        return size;
    }

    public String getUserRating() {
        return userRating;
    }

}
