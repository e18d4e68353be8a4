package com.app.player.lts.util;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Only params[0] is used. The download always goes to FILE.mp4 at the external storage root, and
 * opening the file truncates the previous download.
 */
public class VideoDownloader extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        InputStream input = null;
        FileOutputStream fileOutput = null;
        try {
            URL url = new URL(params[0]);
            input = url.openStream();

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();


            //The sdcard directory e.g. '/sdcard' can be used directly, or
            //more safely abstracted with getExternalStorageDirectory()

            connection.getContentLength();
            if (connection != null) {
                String PATH = Environment.getExternalStorageDirectory().toString();

                File file = new File(PATH, "FILE.mp4");

                fileOutput = new FileOutputStream(file);

                //create a buffer...
                byte[] buffer = new byte[1024];
                int bufferLength;
                if (input != null) {
                    // The copy runs in 1024-byte chunks until read returns -1 at end of stream.
                    while ((bufferLength = input.read(buffer)) > 0) {
                        //add the data in the buffer to the file in the file output steam (the file on the sd card
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                }
            }

//catch some possible errors...
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // input and the output stream are closed on every path, including after errors.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The caller gets nothing back, and errors are only printed.
        return null;
    }
}
