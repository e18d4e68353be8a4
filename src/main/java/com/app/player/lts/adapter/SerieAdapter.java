/*
 * Shows series as poster cards and, when one is tapped, opens SerieDetalleActivity after an
 * interstitial ad. bindHolder loads the poster from the item's getDate value and builds the Intent
 * from the MovieInfo fields. showInterstitialAd takes that Intent and a new ad into locals, so the
 * listener acts on this click's pair. The ad outcome decides whether the screen opens or a
 * HomeActivity dialog shows. setItems replaces the list with a copy and redraws every row.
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

import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.MovieInfo;
import com.app.player.lts.Class.SerieDetalleActivity;
import com.app.player.lts.R;
import com.app.player.lts.util.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class SerieAdapter extends RecyclerView.Adapter<SerieAdapter.SerieHolder> {
    public List<MovieInfo> items;
    private Context context;
    Intent intent;

    InterstitialAd interstitialAd;


    public SerieAdapter(Context context, List<MovieInfo> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Shows a half-size thumbnail first, then the full image, cross-faded. Unlike DetalleAdapter
     * there is no centerCrop here. Both the source and the result go to the disk cache.
     */
    private void loadImage(String url, final SerieHolder holder) {

        Glide.with(context)
                .load(url)

                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    public SerieHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ps, parent, false);
        return new SerieHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SerieHolder viewHolder, final int position) {
        bindHolder(viewHolder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void bindHolder(SerieHolder holder, final int position) {
        loadImage(items.get(position).getDate(), holder);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Extras: id is getLanguage, nombre is getTitle, sinopsis is getExtension and img
                // is getDate. showInterstitialAd must run after the intent field is set, because
                // it copies that field for its listener.
                final MovieInfo serie = items.get(position);
                try {
                    intent = new Intent(context, SerieDetalleActivity.class);
                    intent.putExtra("id",serie.getLanguage());
                    intent.putExtra("nombre",serie.getTitle());
                    intent.putExtra("sinopsis",serie.getExtension());
                    intent.putExtra("img",serie.getDate());
                    showInterstitialAd();
                }catch (Exception e){
                    e.printStackTrace();
                    System.out.println("Excepcion");
                    // On any exception the Intent is rebuilt with the same extras except img. That
                    // becomes the urlServer string, then covers/, then getDate: for getDate
                    // abc.jpg it ends in covers/abc.jpg. An exception thrown again here is not
                    // caught.
                    intent = new Intent(context, SerieDetalleActivity.class);
                    intent.putExtra("id",serie.getLanguage());
                    intent.putExtra("nombre",serie.getTitle());
                    intent.putExtra("sinopsis",serie.getExtension());
                    intent.putExtra("img", context.getString(R.string.urlServer)+"covers/"+serie.getDate());
                    showInterstitialAd();

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies into a new ArrayList so edits to the caller's list do not reach the adapter. Null
     * data throws from addAll; empty data gives zero rows.
     */
    public void setItems(List<MovieInfo> data){
        items = new ArrayList<>();
        items.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public SerieAdapter.SerieHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }


    /**
     * Runs per click, initializing MobileAds with stored value "1" each time and taking the ad
     * unit from stored value "2". The interstitialAd field still points at the newest ad for any
     * other reader.
     */
    public void showInterstitialAd() {

        MobileAds.initialize(context, AppUtils.getStoredValue("1", (Activity) context));
        AdRequest adRequest = new AdRequest.Builder().build();

        // Locals keep this click's ad and intent for the listener, even if another card is tapped.
        final Intent intent = this.intent;
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        this.interstitialAd = interstitialAd;
        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", (Activity) context));
        interstitialAd.loadAd(adRequest);
        // Any ad unit other than the expected ones means the app was tampered with
        if (!(interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000")) && !(interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712"))) {
            // No listener is set on this branch, so SerieDetalleActivity never opens.
            HomeActivity.showMessageDialog(context, "La aplicación fue modificada, por lo cual no puede ser usada. \n" + " Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        } else {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Starts the Intent captured for this click once the user dismisses the ad.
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
                    // This reads the local, so this click's own ad is the one checked and shown.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

            });
        }

    }

    /**
     * Uses item_ps with img_ps and card_ps, the same layout and ids as PosterHolder.
     */
    public static class SerieHolder extends RecyclerView.ViewHolder {


        ImageView image;
        CardView card;

        public SerieHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.img_ps);
            card = (CardView)itemView.findViewById(R.id.card_ps);
        }
    }
}
