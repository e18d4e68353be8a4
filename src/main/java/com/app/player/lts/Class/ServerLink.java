package com.app.player.lts.Class;

import java.io.Serializable;

public class ServerLink implements Serializable {
    private String name;
    private String label;
    private String url;
    private String language;
    private String referer;
    private String synopsis;
    private String id;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        this.name = n;
    }
    public String getUrl() {
        return label;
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
