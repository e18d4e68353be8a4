/*
 * Stores favourites, playlists and playlist items in a local SQLite file through a nested
 * SQLiteOpenHelper. Most public methods open the database, run one query, insert, update or
 * delete, and close it again; the shared database field carries the open handle between the open
 * and close helpers. Model fields are mapped to columns whose names differ from the getter names.
 * Each read must therefore use the same pairing as the matching write.
 */
package com.app.player.lts.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.util.MediaItem;
import com.app.player.lts.util.StreamLink;

import java.util.ArrayList;

public class LocalDatabase {
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public LocalDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Creates the three tables on the first open of favoritos.db at schema version 3.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "favoritos.db";
        /**
         * In favoritos, _id is separate from the autoincrement pk and must be unique. Inserting a
         * duplicate _id fails, and insert then returns -1.
         */
        private static final String TABLE_CREATE_FAVORITE = "CREATE TABLE  favoritos(pk INTEGER PRIMARY KEY AUTOINCREMENT,_id INTEGER NOT NULL UNIQUE,nombre TEXT NOT NULL,genero TEXT NOT NULL,link TEXT,imagen TEXT NOT NULL);";
        /**
         * Items link to a playlist by the text column idlista, which holds the playlist's _id.
         */
        private static final String TABLE_CREATE_ITEM = "CREATE TABLE  itemm3u(_id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,duracion TEXT,icono TEXT,idlista TEXT,url TEXT);";
        private static final String TABLE_CREATE_PLAYLIST = "CREATE TABLE  lista(_id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT NOT NULL);";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE_FAVORITE);
            db.execSQL(TABLE_CREATE_ITEM);
            db.execSQL(TABLE_CREATE_PLAYLIST);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private ContentValues playlistValues(StreamLink streamlink) {
        ContentValues values = new ContentValues();
        // A playlist row has only a name, which is taken from the link's URL.
        values.put("nombre", streamlink.getUrl());
        return values;
    }

    private ContentValues itemValues(MediaItem item) {
        ContentValues values = new ContentValues();
        // Column-to-getter pairing: nombre from getServer, duracion from getName, icono from
        // getUrl, idlista from getThumbnail, and url from getLanguage. getPlaylistItems reads
        // nombre and url back with the same pairing.
        values.put("nombre", item.getServer());
        values.put("duracion", item.getName());
        values.put("icono", item.getUrl());
        values.put("idlista", item.getThumbnail());
        values.put("url", item.getLanguage());
        return values;
    }

    private ContentValues favoriteValues(VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("nombre", item.getTitle());
        // The unique _id comes from getYear. removeFavorite and updateFavorite match rows on that
        // value, not on pk.
        values.put("_id", item.getYear());
        values.put("genero", item.getDuration());
        values.put("imagen", item.getImage());
        values.put("link", item.getDescription());
        return values;
    }

    private void openReadable() {
        this.database = this.helper.getReadableDatabase();
    }

    private void openWritable() {
        this.database = this.helper.getWritableDatabase();
    }

    private void closeDatabase() {
        // The null check turns a close before any open into a no-op.
        if (this.database != null) {
            this.database.close();
        }
    }

    public long insertFavorite(VideoItem item) {
        openWritable();
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate _id.
        long newRowId = this.database.insert("favoritos", null, favoriteValues(item));
        closeDatabase();
        return newRowId;
    }

    public long insertPlaylist(StreamLink playlist) {
        openWritable();
        long newRowId = this.database.insert("lista", null, playlistValues(playlist));
        closeDatabase();
        return newRowId;
    }

    public long insertItem(MediaItem item) {
        openWritable();
        long newRowId = this.database.insert("itemm3u", null, itemValues(item));
        closeDatabase();
        return newRowId;
    }

    public ArrayList getFavorites() {
        ArrayList<VideoItem> favorites = new ArrayList<>();
        openReadable();
        // Column order matters, because the loop below reads the values by index 0 to 4 in this
        // order.
        Cursor cursor = this.database.query("favoritos", new String[]{"_id", "nombre", "imagen", "genero", "link"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.setYear(cursor.getString(0));
                item.setTitle(cursor.getString(1));
                item.setImage(cursor.getString(2));
                item.setDuration(cursor.getString(3));
                item.setDescription(cursor.getString(4));
                favorites.add(item);
            }
        } finally {
            cursor.close();
        }
        closeDatabase();
        return favorites;
    }

    public void removeFavorite(String id) {
        openWritable();
        this.database.delete("favoritos", "_id= ?", new String[]{String.valueOf(id)});
        closeDatabase();
    }

    public ArrayList getPlaylists() {
        ArrayList<StreamLink> playlists = new ArrayList<>();
        openReadable();
        Cursor cursor = this.database.query("lista", new String[]{"nombre"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                StreamLink playlist = new StreamLink();
                playlist.setUrl(cursor.getString(0));
                playlists.add(playlist);
            }
        } finally {
            cursor.close();
        }
        closeDatabase();
        return playlists;
    }

    public void deletePlaylist(String id) {
        openWritable();
        this.database.delete("lista", "_id= ?", new String[]{String.valueOf(id)});
        // Items are removed where idlista equals the playlist id. This only matches if items were
        // saved with that id as their getThumbnail value.
        this.database.delete("itemm3u", "idlista= ?", new String[]{String.valueOf(id)});
        closeDatabase();
    }

    public boolean updateFavorite(VideoItem item) {
        openWritable();
        // Rows are matched on getYear as _id. The affected row count is only printed, and the
        // method returns true whatever that count is.
        int rows = this.database.update("favoritos", favoriteValues(item), "_id = ?", new String[]{item.getYear()});
        System.out.println("la operación se hizo: " + rows);
        return true;
    }

    public String getPlaylistId(String name) {
        String id = "";
        openReadable();
        // When no playlist has this name, the method returns an empty string. When several share
        // the name, it returns the first row's id.
        Cursor c = this.database.query("lista", new String[]{"_id"}, "nombre=?", new String[]{name}, null, null, null);
        if (c.moveToFirst()) {
            id = c.getString(0);
        } else {
            System.out.println("Error en la consulta");
        }
        c.close();
        closeDatabase();
        return id;
    }

    public ArrayList<String> getFavoriteIds() {
        ArrayList<String> ids = new ArrayList<>();
        openReadable();
        Cursor c = this.database.query("favoritos", new String[]{"_id"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        closeDatabase();
        // The ids are only logged. The list is returned unchanged.
        for (int i = 0; i < ids.size(); i++) {
            System.out.println("Favorito: " + ids.get(i));
        }
        return ids;
    }

    public ArrayList<MediaItem> getPlaylistItems(String playlistId) {
        ArrayList<MediaItem> items = new ArrayList<>();
        openReadable();
        // Only nombre and url are read, into setServer and setLanguage. The other MediaItem fields
        // stay unset.
        Cursor result = this.database.rawQuery(" SELECT nombre,url FROM itemm3u WHERE idlista=? ", new String[]{playlistId});
        // moveToFirst is false on an empty result, which skips the loop and returns an empty list.
        if (result.moveToFirst()) {
            do {
                MediaItem item = new MediaItem();
                item.setServer(result.getString(0));
                item.setLanguage(result.getString(1));
                items.add(item);
            } while (result.moveToNext());
        }
        result.close();
        closeDatabase();
        return items;
    }
}
