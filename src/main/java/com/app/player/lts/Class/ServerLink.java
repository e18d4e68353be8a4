package com.app.player.lts.Class;

import java.io.Serializable;

public class ServerLink implements Serializable {
    private String label;
    private String url;
    private String name;
    private String language;
    private String referer;
    private String synopsis;
    private String id;

    public String getLabel() {
        return url;
    }

    public void setLabel(String label) {
        this.url = label;
    }

    public String getName() {
        return label;
    }

    public void setName(String n) {
        this.label = n;
    }
    public String getUrl() {
        return url;
    }

    public void setLanguage(String l) {
        this.language = l;
    }
    public String getLanguage() {
        return language;
    }

    public void setReferer(String r) {
        this.referer = r;
    }
    public String getReferer() {
        return referer;
    }

    public void setSynopsis(String s) {
        this.synopsis = s;
    }

    public void setId(String id) {
        this.id = id;
    }
}
