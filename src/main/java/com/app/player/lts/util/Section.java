/*
 * Groups a title, a group label and a list of MediaItem entries. Only the list can be read back,
 * and setItems is package-private.
 */
package com.app.player.lts.util;

import java.util.List;

public class Section {
    private String title;
    private String group;
    private List<MediaItem> items;

    public List<MediaItem> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
