/*
 * Shows a list of MovieInfo items as image cards in a RecyclerView and, on a tap, hands the tapped
 * item to static methods on DetallePelicula. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to inflateHolder and bindHolder. bindHolder loads the card image
 * with Glide and attaches the click handler. The public items list is read at bind time, at click
 * time and in getItemCount, so it must match what the adapter last reported.
 */
package com.app.player.lts.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.player.lts.Class.DetallePelicula;
import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import java.util.List;

public class DetalleAdapter extends RecyclerView.Adapter<DetalleAdapter.DetalleHolder> {

    public List<MovieInfo> items;
    private Context context;

    public DetalleAdapter(Context context, List<MovieInfo> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Glide first shows a copy decoded at half size (thumbnail 0.5), then the full image
     * center-cropped to the ImageView, cross-fading between them; DiskCacheStrategy.ALL keeps both
     * the source and the resized result on disk.
     */
    private void loadImage(String url, final DetalleHolder holder) {


        Glide.with(context)
                .load(url)
                .thumbnail(0.5f)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    public DetalleHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pelicula_detalle, parent, false);
        return new DetalleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DetalleAdapter.DetalleHolder viewHolder, final int position) {
        bindHolder(viewHolder, position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * The image URL is the item's getDuration value. The listener keeps the position given at bind
     * time and reads items again only when tapped, so it uses whatever item sits at that index
     * then.
     */
    public void bindHolder(DetalleHolder holder, final int position) {
        loadImage(items.get(position).getDuration(), holder);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MovieInfo pelicula = items.get(position);
                DetallePelicula.loadPoster(pelicula.getDate());
                DetallePelicula.replaceMovie(position, pelicula);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public DetalleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    /**
     * Finds the image and card views by id in item_pelicula_detalle; if an id is missing from that
     * layout, findViewById returns null and bindHolder fails on that field.
     */
    public static class DetalleHolder extends RecyclerView.ViewHolder {

        ImageView image;
        CardView card;

        public DetalleHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_pelicula_detalle);
            card = (CardView) itemView.findViewById(R.id.card_pelicula_detalle);
        }
    }
}
