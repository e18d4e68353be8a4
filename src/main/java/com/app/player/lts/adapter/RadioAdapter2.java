/*
 * Lists VideoItem channels with a name and an image and, on a tap, opens AudioPlayer for that
 * channel after an interstitial ad. bindHolder fills the name and image and stores the click's
 * Intent in the intent field. showInterstitialAd loads a new ad, and its listener starts that
 * Intent when the ad closes or when certain load errors occur. setItems swaps in a copy of the
 * list and redraws all rows. The context is cast to Activity to read stored ad values, so it must
 * be an Activity.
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
import android.widget.TextView;

import com.app.player.lts.Class.AudioPlayer;
import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.VideoItem;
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

public class RadioAdapter2 extends RecyclerView.Adapter<RadioAdapter2.RadioHolder> {
    public List<VideoItem> channels;
    private Context context;
    Intent intent;

    InterstitialAd interstitialAd;

    public  RadioAdapter2(Context context, List<VideoItem> channels){
        this.channels = channels;
        this.context = context;
    }

    /**
     * A plain Glide load with no thumbnail, crop or cross-fade; DiskCacheStrategy.ALL caches both
     * the source and the resized image.
     */
    private void loadImage(RadioHolder holder, String url){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
    }


    @Override
    public int getItemCount() {
        return channels.size();
    }

    public RadioHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_radio2, parent, false);
        return new RadioHolder(view);


    }

    @Override
    public void onBindViewHolder(RadioHolder viewHolder, int position) {
        bindHolder(viewHolder, position);
    }


    /**
     * The name comes from getTitle and the image from getImage. The click handler reads channels
     * again by the bound position when tapped. Nothing here catches exceptions, so a failure such
     * as a non-Activity context in showInterstitialAd propagates out of onClick.
     */
    public void bindHolder(RadioHolder holder, final int position) {
        holder.name.setText(this.channels.get(position).getTitle());

        loadImage(holder, this.channels.get(position).getImage());
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoItem channel = channels.get(position);


                intent =  new Intent(context, AudioPlayer.class);


                // Channel fields map to extras: url as "url", year as "id", title as
                // "nombre", image as "img". "ta" is always "RD_". These keys must match what
                // AudioPlayer reads.
                intent.putExtra("url",channel.getUrl());
                String enviocanal = channel.getTitle();
                enviocanal = enviocanal.replace(" ", "%20");
                intent.putExtra("ta","RD_");
                intent.putExtra("id",channel.getYear());
                intent.putExtra("img",channel.getImage());
                intent.putExtra("nombre",channel.getTitle());


                // Must come after the intent field is filled, since the ad listener starts
                // whatever that field holds.
                showInterstitialAd();

            }


        });
    }

    /**
     * Copies into a new ArrayList so edits to the caller's list do not reach the adapter. Null
     * data throws from addAll; empty data gives zero rows.
     */
    public void setItems(List<VideoItem> data){
        channels = new ArrayList<>();
        channels.addAll(data);
        notifyDataSetChanged();

    }


    @Override
    public RadioHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    /**
     * Views come from item_radio2: nombre_canal holds the name, card_radio2 is the click target
     * and img_canal holds the image.
     */
    public static class RadioHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CardView card;
        private ImageView image;


        public RadioHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.nombre_canal);
            card = (CardView)itemView.findViewById(R.id.card_radio2);
            image = (ImageView)itemView.findViewById(R.id.img_canal);


        }
    }

    /**
     * Same flow as PeliculaAdapter: initialize with stored value "1", load an ad whose unit comes
     * from stored value "2", check that unit against the two fixed strings, then attach the
     * listener. On a mismatch only the dialog shows and AudioPlayer never opens.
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
                        context.startActivity(intent);

                    } else {

                        HomeActivity.showMessageDialog(context, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");

                    }
                }

                @Override
                public void onAdLoaded() {
                    // Showing the ad leads to onAdClosed, which starts the stored Intent.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

            });
        }

    }

}
