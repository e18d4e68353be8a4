/*
 * Each path string is wrapped in a File only to show its last name segment and to build a file URI
 * on tap; nothing checks that the file exists. Rows use simple_list_item_1's text1.
 */
package com.app.player.lts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Device video files by name. A click opens the file with ACTION_VIEW as video/*; the callers
 * allow file URIs through StrictMode before listing.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.FileHolder> {

    private Context context;
    private ArrayList<String> paths;

    public VideoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final File file = new File(paths.get(position));
        // getName keeps only the last segment: /sdcard/Movies/a.mp4 shows as a.mp4. So two files
        // of the same name in different folders look alike.
        holder.name.setText(file.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        TextView name;

        public FileHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
