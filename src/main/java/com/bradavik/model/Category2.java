package com.bradavik.model;

public class Category2 {

    private String id, title, author, thumb, preview, size,
            viewCount = "", fullUrl, downloadCount= "", rating = "0";

    public Category2(String id, String title, String thumb, String fullUrl, String author,
                     String size, String preview) {
        this.id = id;
        this.title = title;
        this.thumb = thumb;
        this.preview = preview;
        this.fullUrl = fullUrl;
        this.author = author;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumb() {
        return thumb;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPreview() {
        return preview;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSize() {
        return size;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public String getRating() {
        return rating;
    }

}
