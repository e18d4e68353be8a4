// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (exoplayer is not served here): its sources
// open an http(s) URI with a GET carrying the user agent (2xx or IOException), or a file/content URI.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /**
     * The listener is dropped, so no transfer is reported, unlike ExoPlayer, which passes it to
     * every source.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this(context, userAgent);
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream stream;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                Uri uri = dataSpec.uri;
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("User-Agent", userAgent);
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299)
                        throw new IOException("Response code: " + code);
                } else if (scheme == null || "file".equals(scheme)) {
                    stream = new FileInputStream(uri.getPath());
                } else {
                    stream = context.getContentResolver().openInputStream(uri);
                    if (stream == null)
                        throw new IOException("Cannot open " + uri);
                }
                // Always -1, even when the length is known, unlike ExoPlayer, which returns the
                // bytes left to read.
                return -1;
            }

            @Override
            public void close() throws IOException {
                if (connection != null)
                    connection.disconnect();
                if (stream != null)
                    stream.close();
            }
        };
    }
}
