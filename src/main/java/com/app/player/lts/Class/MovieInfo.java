package com.app.player.lts.Class;

import java.io.Serializable;

public class MovieInfo implements Serializable {
    private String extension;
    private String server;
    private String language;
    private String duration;
    private String poster;
    private String category;
    private String title;
    private String date;
    private String size;
    public String getDuration() {
        return extension;
    }

    public void setDuration(String duration) {
        this.extension = duration;
    }

    public String getPoster() {
        return server;
    }

    public void setPoster(String poster) {
        this.server = poster;
    }

    public String getCategory() {
        return language;
    }

    public void setCategory(String category) {
        this.language = category;
    }

    public String getTitle() {
        return duration;
    }

    public void setTitle(String title) {
        this.duration = title;
    }

    public String getDate() {
        return poster;
    }

    public void setDate(String date) {
        this.poster = date;
    }

    public String getSize() {
        return category;
    }

    public void setSize(String size) {
        this.category = size;
    }

    public String getServer() {
        return title;
    }

    public void setServer(String server) {
        this.title = server;
    }

    public String getLanguage() {
        return date;
    }

    public void setLanguage(String language) {
        this.date = language;
    }

    public String getExtension() {
        return size;
    }

    public void setExtension(String extension) {
        this.size = extension;
    }
}
