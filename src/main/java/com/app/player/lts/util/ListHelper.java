/*
 * Reduces a list of items to the distinct values of one property, in the order each value first
 * appears. VideoItem lists are reduced by genre, MovieInfo lists by the genre held in server, and
 * ServerLink lists by label. Each method checks with ArrayList.contains, a linear scan, so the
 * work grows with the number of items times the number of distinct values.
 */
package com.app.player.lts.util;

import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.Class.ServerLink;
import com.app.player.lts.Class.VideoItem;

import java.util.ArrayList;

public class ListHelper {
    /**
     * Example: items with genres A, B, A, C yield [A, B, C].
     */
    public ArrayList<String> uniqueCategories(ArrayList<VideoItem> videoCategories) {
        ArrayList<String> uniqueList = new ArrayList<>();
        for (int i = 0; i < videoCategories.size(); i++) {
            if (!uniqueList.contains(videoCategories.get(i).getGenre())) {
                uniqueList.add(videoCategories.get(i).getGenre());
            }
        }
        return uniqueList;
    }

    /**
     * SeriesVodFragment passes its parsed series here, and the order of the result sets the order
     * of its genre tabs.
     */
    public ArrayList<String> uniqueGenres(ArrayList<MovieInfo> videoItems) {
        ArrayList<String> uniqueList = new ArrayList<>();
        System.out.println("llego al metodo");
        System.out.println("Voy a empezar el for con canales . " + videoItems.size());
        for (int i = 0; i < videoItems.size(); i++) {
            System.out.println("llegaron al metodo x canales" + videoItems.size());
            videoItems.get(i).getServer();
            System.out.println("comparacion" + uniqueList.contains(videoItems.get(i).getServer()));
            // contains compares with equals, so genres that differ only in case or spacing count
            // as distinct, and a null genre is kept once.
            if (!uniqueList.contains(videoItems.get(i).getServer())) {
                System.out.println("el genero es: " + videoItems.get(i).getServer());
                uniqueList.add(videoItems.get(i).getServer());
                System.out.println("Se añadio x a generos");
                System.out.println("hay x generos: ");

            }


        }
        return uniqueList;
    }

    /**
     * Duplicates are removed by getLabel(). getName() is only read for the log line.
     */
    public ArrayList<String> uniqueGroups(ArrayList<ServerLink> videoItems) {
        ArrayList<String> uniqueList = new ArrayList<>();
        System.out.println("llego al metodo");
        System.out.println("Voy a empezar el for con canales . " + videoItems.size());
        for (int i = 0; i < videoItems.size(); i++) {
            System.out.println("llegaron al metodo x canales" + videoItems.size());
            videoItems.get(i).getName();
            System.out.println("comparacion" + uniqueList.contains(videoItems.get(i).getName()));
            // Example: labels HD, SD, HD yield [HD, SD].
            if (!uniqueList.contains(videoItems.get(i).getLabel())) {
                System.out.println("el genero es: " + videoItems.get(i).getLabel());
                uniqueList.add(videoItems.get(i).getLabel());
                System.out.println("Se añadio x a generos");
                System.out.println("hay x generos: ");

            }


        }
        return uniqueList;
    }
}
