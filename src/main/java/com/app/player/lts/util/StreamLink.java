/*
 * Mutable holder for a single URL string.
 */
package com.app.player.lts.util;

public class StreamLink {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
