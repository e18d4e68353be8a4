/*
 * Shows MovieInfo posters as cards and, when one is tapped, builds an Intent for DetallePelicula
 * that is started only from interstitial ad callbacks. bindHolder loads the poster from the item's
 * getDuration value and stores the click's Intent in the intent field. showInterstitialAd then
 * loads a new ad, and its listener decides from the ad outcome whether that Intent starts or a
 * HomeActivity dialog shows. setItems replaces the list with a fresh copy and refreshes every row.
 * The context must be an Activity, because stored values are read through a cast to Activity.
 */
package com.app.player.lts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.player.lts.Class.DetallePelicula;
import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.R;
import com.app.player.lts.util.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PeliculaAdapter extends RecyclerView.Adapter<PeliculaAdapter.PosterHolder> {
    /**
     * Set on each card click and read later by the ad listener, because the Intent is only started
     * from ad callbacks.
     */
    Intent intent;
    public List<MovieInfo> items;
    private Context context;
    InterstitialAd interstitialAd;

    public PeliculaAdapter(Context context, List<MovieInfo> items) {
        this.items = items;
        this.context = context;
    }

    private void loadImage(String url, final PosterHolder holder) {


        // Returning false from both callbacks lets Glide go on to set the image or the error state
        // on the target itself; the listener adds no handling of its own.
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    public PeliculaAdapter.PosterHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ps, parent, false);
        return new PosterHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PeliculaAdapter.PosterHolder viewHolder, int position) {
        bindHolder(viewHolder, position);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public void bindHolder(PosterHolder holder, final int position) {
        loadImage(items.get(position).getDuration(), holder);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Extras: imgIMDB is the item's getDate value, pma is the item, all is the whole
                // list and i is the tapped index. The cast to Serializable throws
                // ClassCastException if the list is not serializable. That, like any exception
                // from showInterstitialAd, lands in the catch and shows a toast instead of opening
                // the screen.
                final MovieInfo pelicula = items.get(position);
                try {
                    intent = new Intent(context, DetallePelicula.class);
                    intent.putExtra("imgIMDB", pelicula.getDate());
                    intent.putExtra("pma", pelicula);
                    intent.putExtra("all", (Serializable) items);
                    intent.putExtra("i", position);
                    showInterstitialAd();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, "Película no disponible", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies data into a new ArrayList, so later edits to the caller's list do not change the
     * adapter, and the copy passes the Serializable cast on click. Null data throws
     * NullPointerException from addAll; empty data leaves zero rows.
     */
    public void setItems(List<MovieInfo> data){
        items = new ArrayList<>();
        items.addAll(data);
        notifyDataSetChanged();

    }


    @Override
    public PeliculaAdapter.PosterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    /**
     * Runs on each click. It initializes MobileAds with stored value "1" and loads a fresh
     * interstitial whose ad unit is stored value "2". The ad unit read back is compared with the
     * two fixed strings. On a mismatch only the dialog shows and no listener is set, so the Intent
     * is never started.
     */
    public void showInterstitialAd() {

        MobileAds.initialize(context, AppUtils.getStoredValue("1", (Activity) context));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", (Activity) context));
        interstitialAd.loadAd(adRequest);
        // Any ad unit other than the expected ones means the app was tampered with
        if (!(interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000")) && !(interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712"))) {
            HomeActivity.showMessageDialog(context, "La aplicación fue modificada, por lo cual no puede ser usada. \n" + " Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        } else {
            interstitialAd.setAdListener(new AdListener() {
                // This is the normal path: the screen opens only after the user dismisses a shown
                // ad.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    context.startActivity(intent);

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        HomeActivity.showMessageDialog(context, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                    } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                        context.startActivity(intent);
                    } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        if (HomeActivity.isTvMode(context)) {
                            context.startActivity(intent);
                        }
                    } else {
                        HomeActivity.showMessageDialog(context, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");

                    }
                }

                @Override
                public void onAdLoaded() {
                    // Showing the ad here is what later leads to onAdClosed and the start of the
                    // Intent.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

            });
        }


    }

    /**
     * Fields come from item_ps via img_ps and card_ps; SerieHolder uses the same layout and ids.
     */
    public static class PosterHolder extends RecyclerView.ViewHolder {

        ImageView image;
        CardView card;

        public PosterHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.img_ps);
            card = (CardView)itemView.findViewById(R.id.card_ps);
        }
        }
}
