/*
 * Lists live channels in a RecyclerView and plays the one tapped. Binding sets the name and loads
 * the logo with Glide; a tap on either view calls fetchAndPlay and finishes the hosting Activity.
 * fetchAndPlay POSTs the stored "tk", the channel's url value and "st" set to "0". A reply longer
 * than four characters is parsed by parseLinks into the channel's links, and startPlayer builds
 * the player Intent. showInterstitialAndStart launches that Intent once an interstitial ad closes,
 * or on certain ad failures. context must be an Activity, since several paths cast it.
 */
package com.app.player.lts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.VideoItem;
import com.app.player.lts.R;
import com.app.player.lts.fragment.LiveFragment;
import com.app.player.lts.util.AesCipher;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts_player.Other.PlayerKotlinActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * Must be an Activity: the click handlers, window-flag calls and ad code all cast it.
     */
    private Context context;
    private List<VideoItem> channels;

    /**
     * Overwritten on every bind; the click handlers do not read it, they look up
     * channels.get(position) when clicked.
     */
    private VideoItem selectedChannel;
    /**
     * parseLinks sets this to true when any entry's fourth field is "1"; nothing in this class
     * sets it back to false.
     */
    boolean castEnabled;
    InterstitialAd interstitialAd;

    /**
     * Built by startPlayer and read by showInterstitialAndStart and its ad listener; a later tap
     * replaces it.
     */
    Intent pendingIntent;


    public ChannelAdapter(Context context, List<VideoItem> channels) {
        this.context = context;
        this.channels = channels;
    }

    /**
     * pendingIntent is filled here only when links is non-empty, and showInterstitialAndStart then
     * uses it; with no links nothing starts. "idch" and "kch" both carry the same id.
     */
    private void startPlayer(boolean cast, ArrayList<String> links, String id){
        if(!links.isEmpty()){
            pendingIntent = new Intent(context, PlayerKotlinActivity.class);
            pendingIntent.putExtra("cast",cast);
            pendingIntent.putExtra("idch",id);
            pendingIntent.putExtra("kch",id);
            pendingIntent.putStringArrayListExtra("links",links);
            // The ad listener starts the player.
            showInterstitialAndStart();
        }
        // Clearing FLAG_NOT_TOUCHABLE undoes the touch block that the failure paths set.
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public ChannelViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cambia_canal, parent, false);
        return new ChannelViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChannel((ChannelViewHolder)holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void playChannel(VideoItem ch){
        fetchAndPlay(ch);
    }

    /**
     * position is captured per holder, so each click resolves its channel from the list at click
     * time.
     */
    public void bindChannel(ChannelViewHolder holder, final int position){

        selectedChannel = channels.get(position);
        holder.nameText.setText(selectedChannel.getTitle());
        loadLogo(selectedChannel.getImage(),holder);

        holder.nameText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    VideoItem ch = channels.get(position);
                    // finish() runs right after the request is queued, before any reply; the reply
                    // handlers still use this Activity as their context.
                    playChannel(ch);
                    ((Activity) context).finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    VideoItem ch = channels.get(position);
                    playChannel(ch);
                    ((Activity) context).finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entries are separated by "!" and fields by "-". Field 0 is decrypted with AesCipher and
     * passed to addLink together with field 1, and field 3 equal to "1" sets castEnabled. For
     * "A-B-C-1!D-E-F-0" it adds two links and sets castEnabled to true; field 2 is not read.
     */
    public void parseLinks(String downloadedContent, VideoItem channel, Context context){

        // Resets the links so that a repeated play does not append to an earlier result.
        channel.setLinks(new ArrayList<String>());
        try {
            String fullContent[] = downloadedContent.split("!");

            for (int i=0;i<fullContent.length;i++){
                String linkData[] = fullContent[i].split("-");

                channel.addLink((AesCipher.decrypt("=%4~RX6q6~Se,rgX",linkData[0])).getData(),linkData[1]);

                if(linkData[3].equals("1")){
                    castEnabled = true;
                }

            }

        }catch (Exception e){
            // An entry with fewer than four fields, or a decryption error, lands here; entries
            // added before it stay in the channel, and the window stops taking touches.
            Toast.makeText(context,"Canal no disponible",Toast.LENGTH_LONG).show();
            LiveFragment.loadingBar.setVisibility(View.VISIBLE);
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }
    }



    /**
     * thumbnail(0.5f) first shows a half-size preview, and DiskCacheStrategy.ALL caches both the
     * source and the transformed image.
     */
    public void loadLogo(String channelLogo, ChannelViewHolder holder){

        System.out.println("la imagen es: "+channelLogo);
        Glide.with(context)
                .load(channelLogo)
                .thumbnail(0.5f)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView imageView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.nombre_canal);
            imageView = (ImageView)itemView.findViewById(R.id.img_canal);
        }
    }

    /**
     * The interstitial is loaded here, and only its listener starts the pending Intent, so nothing
     * plays until an ad event fires.
     */
    public void showInterstitialAndStart(){


        MobileAds.initialize(context, AppUtils.getStoredValue("1",(Activity)context));

        String id_ad = AppUtils.getStoredValue("2",(Activity)context);
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id_ad);
        interstitialAd.loadAd(adRequest);


        // The ad unit id is copied into the Intent as "ddd" before the id check below.
        pendingIntent.putExtra("ddd",interstitialAd.getAdUnitId());


        AppUtils.checkAdUnit(interstitialAd, context);

        // Solo se aceptan los bloques de anuncios esperados
        if (interstitialAd.getAdUnitId().equals("ca-app-pub-0000000000000000/0000000000") ||
                interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")){
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    context.startActivity(pendingIntent);
                    LiveFragment.loadingBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // Outcome by code: a network error shows a dialog and does not play; no fill
                    // plays at once; an invalid request plays only in TV mode; any other code
                    // shows a dialog.
                    if(errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR){

                        //error not network
                        HomeActivity.showMessageDialog(context,"Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                    }else if(errorCode==AdRequest.ERROR_CODE_NO_FILL){
                        context.startActivity(pendingIntent);

                        LiveFragment.loadingBar.setVisibility(View.INVISIBLE);
                    } else if(errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST){

                        if(HomeActivity.isTvMode(context)){
                            context.startActivity(pendingIntent);

                            LiveFragment.loadingBar.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        HomeActivity.showMessageDialog(context,"Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");

                    }


                }

                @Override
                public void onAdLoaded() {
                    // Showing the ad leads to onAdClosed, which starts the player and hides the
                    // loading bar.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }else{
            HomeActivity.showMessageDialog(context,"La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");


        }



    }

    /**
     * Sends its request on a new queue for each call; the reply is handled through parseLinks and
     * startPlayer, as described for the class.
     */
    public void fetchAndPlay(final VideoItem channel){

        String url = "https://server.example/e/ss_ListarLiveResult.php";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String,String> params = new HashMap<>();
        String tk = prefs.getString("tk","-");

        params.put("tk",tk);
        params.put("token_ch",channel.getUrl());
        params.put("st","0");

        Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        System.out.println("service1: "+url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A reply of four or fewer characters counts as unavailable: it shows a
                        // toast, hides the bar and lets the window take touches again.
                        if(response.length()>4){

                            System.out.println("servicio responde: "+response);
                            parseLinks(response,channel,context);

                            try {

                                // Cast is decided from the fourth "-" field of the whole reply:
                                // for "A-B-C-1" that field is "1", so the player starts with cast
                                // set to true.
                                String linkData[] = response.split("-");

                                if(linkData[3].equals("1")){
                                    startPlayer(true,channel.getLinks(),channel.getUrl());
                                }else{
                                    startPlayer(false,channel.getLinks(),channel.getUrl());
                                }
                            } catch (Exception e) {
                                Toast.makeText(context,"Canal no disponible",Toast.LENGTH_LONG).show();
                                LiveFragment.loadingBar.setVisibility(View.VISIBLE);
                                ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            }

                        }else{

                            Toast.makeText(context,"Canal no disponible",Toast.LENGTH_LONG).show();
                            LiveFragment.loadingBar.setVisibility(View.INVISIBLE);
                            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows only a toast; the loading bar and window flags are left
                // as they were.
                Toast.makeText(context,"Intenta de nuevo ",Toast.LENGTH_LONG).show();

            }
        }){
            @Override
            protected Map<String,String>getParams(){
                // Returns the map built before the request, so the values are fixed when
                // fetchAndPlay runs, not at send time.
                return params;
            }
        };
        // Add the request to the RequestQueue.
        Volley.newRequestQueue(context).add(stringRequest);

    }


}
