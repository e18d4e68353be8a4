/*
 * Reads the intent extras once in onCreate and fills the static poster, title, movie and row
 * fields. After that, DetallePelicula leaves every change to DetalleAdapter, which calls
 * loadPoster and replaceMovie on those fields. Because the fields are static, both methods act on
 * the most recently created screen and must only be called after its onCreate has run.
 */
package com.app.player.lts.Class;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.player.lts.R;
import com.app.player.lts.adapter.DetalleAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie screen: poster ("imgIMDB"), the movie ("pma") and a row of the other movies of the list
 * ("all" without the one at "i"). DetalleAdapter swaps the shown movie in place through the
 * static loadPoster and replaceMovie, so the views and the row list are static.
 */
public class DetallePelicula extends AppCompatActivity {

    private static ImageView posterImage;
    private static TextView titleText;
    private static MovieInfo movie;
    private static List<MovieInfo> movies;
    private static DetalleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pelicula);
        posterImage = (ImageView) findViewById(R.id.img_detalle);
        titleText = (TextView) findViewById(R.id.titulo_detalle);
        movie = (MovieInfo) getIntent().getSerializableExtra("pma");
        titleText.setText(movie.getTitle());
        loadPoster(getIntent().getStringExtra("imgIMDB"));

        // A copy, so the caller's list is left as it is.
        movies = new ArrayList<>((List<MovieInfo>) getIntent().getSerializableExtra("all"));
        // remove(int) drops by index, not by object: with all = [A, B, C] and i = 1 the row
        // becomes [A, C]. When i is missing, the default 0 drops the first movie.
        movies.remove(getIntent().getIntExtra("i", 0));
        RecyclerView related = (RecyclerView) findViewById(R.id.rv_detalle);
        related.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new DetalleAdapter(this, movies);
        related.setAdapter(adapter);
    }

    public static void loadPoster(String url) {
        Glide.with(posterImage.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(posterImage);
    }

    /**
     * Shows pelicula and puts the movie shown until now in its place in the row.
     */
    public static void replaceMovie(int position, MovieInfo pelicula) {
        // Swapping keeps the row the same length: with the row [A, C], B shown, and a tap on C at
        // position 1, the row becomes [A, B] and C is shown. Only the title changes here, so the
        // poster is left to loadPoster.
        movies.set(position, movie);
        movie = pelicula;
        titleText.setText(movie.getTitle());
        adapter.notifyItemChanged(position);
    }
}
