/*
 * Holds at most one pending MediaItem between an #EXTINF line and its url line. Finished items
 * keep file order in the returned Section.
 */
package com.app.player.lts.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an m3u playlist into one Section. Each "#EXTINF" line and the next non-comment line make
 * one MediaItem, filled as LocalDatabase stores it: server = title, name = duration, url = logo
 * (tvg-logo, null when absent), language = stream url.
 */
public class M3uParser {

    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");

    public Section parse(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<MediaItem> items = new ArrayList<>();
        MediaItem item = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                // e.g. #EXTINF:-1 tvg-logo="http://x/a.png" group-title="News",Channel One
                item = new MediaItem();
                // Takes the first token after the 8-character #EXTINF: prefix, ending at a space
                // or comma: for #EXTINF:-1,Uno the name is -1.
                item.setName(line.substring(8).split("[ ,]")[0]);
                // The title follows the first comma after the last quoted attribute.
                item.setServer(line.substring(line.indexOf(',', line.lastIndexOf('"') + 1) + 1).trim());
                Matcher logo = LOGO.matcher(line);
                if (logo.find()) {
                    item.setUrl(logo.group(1));
                }
            } else if (item != null && !line.isEmpty() && !line.startsWith("#")) {
                item.setLanguage(line);
                items.add(item);
                item = null;
            }
        }
        reader.close();
        Section section = new Section();
        section.setItems(items);
        return section;
    }
}
