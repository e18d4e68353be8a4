/*
 * Lists the file paths of videos from the device media store in a RecyclerView, after checking
 * storage permission. onCreate wires up the list and a button that opens HomeActivity with the
 * same "ddd" extra. It then calls checkStoragePermission, which either loads at once or asks the
 * user; onRequestPermissionsResult loads once the permission is granted. loadVideos collects DATA
 * column values into a set, so duplicate paths collapse. The list order is the set's iteration
 * order, not the query order.
 */
package com.app.player.lts.Class;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.app.player.lts.R;
import com.app.player.lts.adapter.VideoAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

public class ListVIdeos extends AppCompatActivity {
    RecyclerView videoList;
    LinearLayoutManager layoutManager;
    String category;
    FloatingActionButton fab;
    ProgressBar progressBar;


    /**
     * Returns true when the videos were loaded during this call, and false when a permission
     * request is pending.
     */
    public boolean checkStoragePermission()
    {


        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                loadVideos();
                return true;
            }
            else
            {
                // Request code 1. onRequestPermissionsResult does not check the code.
                ActivityCompat.requestPermissions(ListVIdeos.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;


            }
        }
        else //permission is automatically granted on sdk<23 upon installation
        {
            loadVideos();
            return  true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, which matches the single permission requested. On denial
        // nothing loads, so the progress bar stays visible and the list stays empty.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){

            loadVideos();
        }

    }

    public void loadVideos(){
        // Rows with the same DATA path add one entry. For example, two rows for "/a.mp4" yield a
        // single list item.
        HashSet<String> uniquePaths = new HashSet<>();
        ArrayList<String> videoPaths;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Video.VideoColumns.DATA ,MediaStore.Video.Media.DISPLAY_NAME};
        Cursor c = getContentResolver().query(uri, projection, null, null, null);

        try {
            // On an empty cursor, moveToFirst returns false but the do-block still runs once.
            // getString then throws, the catch prints it, and the set stays empty. A null cursor
            // throws here as well. In both cases the code after finally still builds an empty
            // adapter and hides the progress bar.
            c.moveToFirst();
            do{
                uniquePaths.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            }while(c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after the empty-cursor throw.
            if (c != null) {
                c.close();
            }
        }
        videoPaths =new ArrayList<String>(uniquePaths);
        VideoAdapter videoAdapter =new VideoAdapter(this,videoPaths);
        videoList.setAdapter(videoAdapter);
        progressBar.setVisibility(View.GONE);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_videos);
        getSupportActionBar().setTitle(R.string.list_video);
        // getExtras() must not be null here. The "ddd" value is passed unchanged to HomeActivity
        // by the button.
        category=getIntent().getExtras().getString("ddd");
        progressBar=findViewById(R.id.pbs);
        fab=findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(ListVIdeos.this,HomeActivity.class).putExtra("ddd",category));
            }
        });
        videoList=findViewById(R.id.rv);
        videoList.setHasFixedSize(true);
        layoutManager =new LinearLayoutManager(this);
        videoList.setLayoutManager(layoutManager);
        // Must come after videoList and progressBar are assigned, because loadVideos may run
        // synchronously and uses both.
        checkStoragePermission();
    }

}
