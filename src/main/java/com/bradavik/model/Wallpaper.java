/*
 * Serializable record of one wallpaper or GIF item, holding everything as strings: ids and
 * category name, image paths, color and tag text, the type, and its view, rating and download
 * counters. The constructor fixes most fields. Resolution and file size are filled in later by
 * their setters, and the view, average-rating and download counters can be overwritten after
 * construction.
 */
package com.bradavik.model;

import java.io.Serializable;

public class Wallpaper implements Serializable {

    /**
     * res and size start as empty strings rather than null, so their getters return "" until
     * setRes or setSize is called; the constructor never sets them.
     */
    private String id, cid, cname, image, imageThumb, colors, views, totalRate, avgRate,
            totalDownload, tags, type, res = "", size = "";

    public Wallpaper(String id, String cid, String cname, String image, String imageThumb,
                     String colors, String views, String totalRate, String avgRate,
                     String totalDownload, String tags, String type) {
        this.id = id;
        this.cid = cid;
        this.cname = cname;
        this.image = image;
        this.imageThumb = imageThumb;
        this.colors = colors;
        this.views = views;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalDownload = totalDownload;
        this.tags = tags;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getColors() {
        return colors;
    }

    public String getViews() {
        return views;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAvgRate() {
        return avgRate;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    public String getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getRes() {
        return res;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    /**
     * Of the constructor's values, only views, avgRate and totalDownload have setters; every other
     * field keeps what the constructor received.
     */
    public void setViews(String views) {
        this.views = views;
    }

    public void setAvgRate(String avgRate) {
        this.avgRate = avgRate;
    }

    public void setTotalDownload(String totalDownload) {
        this.totalDownload = totalDownload;
    }
}
