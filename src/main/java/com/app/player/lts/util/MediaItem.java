/*
 * Mutable holder for one playable entry: name, server, language, URL and thumbnail, each with a
 * plain getter and setter. The fields are package-private, so classes in this package can also
 * access them directly.
 */
package com.app.player.lts.util;

public class MediaItem {
    String name;
    String server;
    String language;
    String url;
    String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
