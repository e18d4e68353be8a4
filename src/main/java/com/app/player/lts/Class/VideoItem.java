package com.app.player.lts.Class;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoItem implements Serializable {
    private ArrayList<String> links = new ArrayList<>();
    private String title;
    private String image;
    private String url;
    private String description;
    private String genre;
    private String year;
    private String duration;
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public void addLink(String name, String url){
        links.add(name + "¿" + url);
    }
    public void setLinks(ArrayList<String> links){
        this.links = links;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String post) {
        this.image = post;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ArrayList<String> getLinks() {
        return links;
    }
}
