// Stand-in for ExoPlayer 2's DataSource (exoplayer is not served here): open and close only.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;
}
