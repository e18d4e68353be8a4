/*
 * Lists the file paths of the videos found in the device's MediaStore. onViewCreated sets up a
 * vertical list, then either posts loadVideoFiles to the main thread when checkStoragePermission
 * reports access, or hides the progress bar and shows the empty layout. When access is missing,
 * checkStoragePermission requests it from the host activity. A later grant delivered to
 * onRequestPermissionsResult posts the same load. loadVideoFiles gathers every external video
 * path, removes duplicates and hands the paths to VideoAdapter.
 */
package com.app.player.lts.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.R;
import com.app.player.lts.adapter.VideoAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FilesFragment extends Fragment {

    RecyclerView filesRecycler;
    ProgressBar progressBar;
    LinearLayout emptyView;
    LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_files, container, false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, because a single permission is requested. An empty
        // array, as when the request is cancelled, loads nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Posting defers the load until the current callback has returned. The query still
            // runs on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadVideoFiles();
                }
            });
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Archivos");

        progressBar = view.findViewById(R.id.pbs);
        emptyView = view.findViewById(R.id.layout_sad);
        filesRecycler = view.findViewById(R.id.rv);
        filesRecycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        filesRecycler.setLayoutManager(layoutManager);

        if (checkStoragePermission()){

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoFiles();
                    }
                });

        }else {
            // Without permission, only the empty layout is shown and no query is made.
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public boolean checkStoragePermission(){

        // On Android N and later, a StrictMode method named disableDeathOnFileUriExposure is
        // looked up by reflection and invoked statically. Any failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Below Android M, no runtime check is made and true is returned.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                return true;

            }else {
                // The cast requires the host activity to be HomePlayerActivity. false is returned
                // while the request is pending, and its answer arrives asynchronously.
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

    public void loadVideoFiles(){

        // The set drops duplicate paths. The final list follows the set's iteration order, not the
        // MediaStore order.
        Set<String> videoPaths = new HashSet<String>();
        ArrayList<String> files;

        //set cursor to move in the media store
        String[] projection = {MediaStore.Video.Media.DATA,MediaStore.Video.Media.DISPLAY_NAME};

        ContentResolver cr = getContext().getContentResolver();
        // Null selection and sort order return every external video in the provider's default
        // order.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);

        try {
            // On an empty result, reading the first row throws. The exception is caught and
            // printed, and an empty list is shown. A null cursor ends the same way and is skipped
            // by the null check in finally.
            cursor.moveToFirst();

            do {
                videoPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The set is copied into a list for the adapter.
        files = new ArrayList<String>(videoPaths);

        VideoAdapter adapter = new VideoAdapter(getContext(), files);
        filesRecycler.setAdapter(adapter);

        //hide progress bar
        progressBar.setVisibility(View.GONE);
    }
}
