/*
 * Manages IPTV playlists. The list shows the playlists stored in LocalDatabase. The floating
 * button runs the storage check first and then opens a dialog asking for a link and a name. On OK,
 * downloadPlaylist runs on a new thread: it saves the link's content to a fixed file on external
 * storage, parses it with M3uParser and, when entries exist, stores a StreamLink, reads its id
 * into playlistId and saves every entry tagged with that id. Work from that thread reaches the UI
 * only through showProgress, refreshList and showToast, each of which posts to the main looper.
 */
package com.app.player.lts.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.adapter.PlaylistAdapter;
import com.app.player.lts.storage.LocalDatabase;
import com.app.player.lts.util.M3uParser;
import com.app.player.lts.util.MediaItem;
import com.app.player.lts.util.Section;
import com.app.player.lts.util.StreamLink;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved IPTV playlists and adds new ones from a URL
 */
public class IptvFragment extends Fragment {

    RecyclerView recycler;
    ProgressBar progressBar;
    LocalDatabase database;
    LinearLayoutManager layoutManager;
    PlaylistAdapter adapter;
    FloatingActionButton addButton;
    /**
     * Set by each showAddDialog call and read later from the download thread, so each new dialog
     * replaces the previous inputs.
     */
    EditText linkInput, nameInput;
    /**
     * Assigned in downloadPlaylist just before saveEntries reads it. It therefore holds the id of
     * the most recently stored playlist.
     */
    String playlistId;
    LinearLayout emptyView;

    private void setupAddButton (FloatingActionButton addButton) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, checkStoragePermission requests it and returns
                // false. A grant reaching onRequestPermissionsResult then opens the dialog.
                if (checkStoragePermission()) {
                    showAddDialog();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iptv, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since exactly one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAddDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("IPTV");

        // getting reference to the views
        emptyView = view.findViewById(R.id.layout_sad);
        addButton = view.findViewById(R.id.floatingActionButton);
        setupAddButton (addButton);
        progressBar = view.findViewById(R.id.pb);
        recycler = view.findViewById(R.id.rvIPTV);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getContext());
        recycler.setLayoutManager(layoutManager);

        this.database = new LocalDatabase(this.getContext());
        ArrayList<StreamLink> playlists = database.getPlaylists();

        // The empty view is only shown here. refreshList hides it after a download.
        if (playlists.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }

        //init adapter
        adapter = new PlaylistAdapter(playlists, this.getContext());
        recycler.setAdapter(adapter);
    }

    /**
     * Saves the parsed entries under the current playlist id
     */
    void saveEntries(List<MediaItem> entries) {
        //every entry is saved
        for (int i = 0; i < entries.size(); i++) {
            // With 5 entries, indices 0 to 4 are saved. With 0 entries nothing is saved.
            MediaItem item = entries.get(i);
            // The item's thumbnail field carries the playlist id into insertItem, overwriting
            // whatever the parser put there.
            item.setThumbnail(playlistId); //playlist id
            database.insertItem(item);
        }
    }

    /**
     * Enable/disable playlist add progress indicator
     */
    void showProgress(boolean show) {
        // Posting to the main looper lets the download thread call this. The null check covers a
        // view that is not yet or no longer bound.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Refresh playlist list
     */
    void refreshList() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both visibility changes run in one main-thread task, around the synchronous
                // database read.
                progressBar.setVisibility(View.VISIBLE);
                adapter.setPlaylists(database.getPlaylists());
                progressBar.setVisibility(View.INVISIBLE);
                // Hidden after every completed download, including one whose parse produced no
                // entries.
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    public boolean checkStoragePermission(){

        // As in FilesFragment, a StrictMode method is invoked by reflection on Android N and
        // later, and failures are only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                return true;

            }else {
                // The host must be HomePlayerActivity. false is returned while the request is
                // pending.
                ActivityCompat.requestPermissions(((HomePlayerActivity)getContext()),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1);
            }
            return false;

        }else{
            return true;
        }
    }

    /**
     * Show playlist add dialog
     */
    public void showAddDialog() {
        // Inflated without a parent because the dialog supplies the container.
        View linkLayout = LayoutInflater.from(getContext()).inflate(R.layout.add_lista, null);
        linkInput = linkLayout.findViewById(R.id.link_lista);
        nameInput = linkLayout.findViewById(R.id.nombre_lista);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.add_lista);
        builder.setView(linkLayout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                // Both fields are required. If either is empty, a toast is shown and no download
                // starts.
                if (linkInput.getText().toString().isEmpty() || nameInput.getText().toString().isEmpty()){
                    Toast.makeText(getContext(), "Completa los campos", Toast.LENGTH_LONG).show();
                }else {
                    // Shown here on the main thread and hidden by showProgress(false) in the
                    // download thread's finally block.
                    progressBar.setVisibility(View.VISIBLE);
                    downloadPlaylist(linkInput.getText().toString());
                }
            }
        });
        builder.show();
    }

    public void downloadPlaylist(final String url) {

        // Network and file work runs on a separate thread, since Android rejects network access on
        // the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String stringPath;
                InputStream is = null, playlistInput = null;
                FileOutputStream fileOutputStream = null;
                try {
                    //open connection
                    is = new URL(url).openStream();

                    DataInputStream dataInputStream = new DataInputStream(is);
                    // The loop copies in chunks of up to 1024 bytes until read returns -1. For
                    // example, a 2500-byte response is written as 1024, 1024 and 452 bytes.
                    byte[] data = new byte[1024];
                    int length;

                    //create storage folder if necessary
                    stringPath = Environment.getExternalStorageDirectory() + "/LTSPlayer/";
                    File path = new File(stringPath);
                    if (!path.exists()) path.mkdirs();

                    //read and store data
                    fileOutputStream = new FileOutputStream(new File(stringPath + "test.m3u"));
                    while ((length = dataInputStream.read(data)) > 0) {
                        fileOutputStream.write(data, 0, length);
                    }

                    System.out.println("Succes download");

                    //parse file
                    playlistInput = new FileInputStream(stringPath + "test.m3u");
                    Section section = new M3uParser().parse(playlistInput);
                    // A null or empty parse stores nothing, but the list is still refreshed below.
                    if (section.getItems() != null && !section.getItems().isEmpty()){
                        StreamLink streamLink = new StreamLink();
                        // The StreamLink's url field holds the name typed in the dialog, not the
                        // link. getPlaylistId then looks the record up by that same value.
                        streamLink.setUrl(nameInput.getText().toString());
                        database.insertPlaylist(streamLink);
                        playlistId = database.getPlaylistId(streamLink.getUrl());

                        //save items
                        saveEntries(section.getItems());
                    }
                    //refresh list
                    refreshList();

                } catch (MalformedURLException e) {
                    // Each handled failure is logged and reported through a toast posted to the
                    // main thread.
                    Log.e("SYNC getUpdate", "malformed url error", e);
                    showToast("Error en la URL");
                } catch (IOException e) {
                    Log.e("SYNC getUpdate", "io error", e);
                    showToast("Error IO");
                } catch (SecurityException e) {
                    Log.e("SYNC getUpdate", "security error", e);
                    showToast("Error de seguridad");
                } finally {
                    // The progress indicator is hidden and the streams closed on every path.
                    showProgress(false);
                    // Each non-null stream is closed separately and close failures are ignored, so
                    // one failing close does not skip the others. Closing is also releases the
                    // DataInputStream that wraps it.
                    for (Closeable stream : new Closeable[]{is, fileOutputStream, playlistInput}) {
                        try {
                            if (stream != null) stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            }
        };
        new Thread(r).start();
    }

    /**
     * Show toast with given message
     */
    void showToast (final String message) {
        // Posts to the main looper because the download thread calls this.
        Handler handler = new Handler (Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText (getContext(), message, Toast.LENGTH_LONG).show ();
            }
        });
    }
}
