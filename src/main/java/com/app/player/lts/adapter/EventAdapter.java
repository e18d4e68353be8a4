/*
 * Shows scheduled events as cards and, when a card whose event counts as live is tapped, asks a
 * backend for that event's stream options, then shows an interstitial ad before opening the player
 * with them. bindEvent fills each card's text and passes image URLs to loadCardImages. The card's
 * click handler resets serverIndex and calls fetchStreams, which POSTs to one of three hosts and
 * moves to the next host after an error. A successful reply is split by parseOptions into the
 * options field, and the response listener packs that into an Intent for showAdThenOpen. The
 * options, serverIndex and selectedEvent fields are shared by all cards, so the most recent tap
 * decides what they hold.
 */
package com.app.player.lts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.Class.EventoPlayerActivity;
import com.app.player.lts.Class.HomeActivity;
import com.app.player.lts.Class.HomePlayerActivity;
import com.app.player.lts.Class.ProgramSchedule;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept as is, not copied. Its size is the item count, and adapter
     * positions index straight into it.
     */
    List<ProgramSchedule> events;
    Context context;
    /**
     * Hosts are tried in array order. serverIndex picks the current host, and the bound of 3 in
     * the error listener equals this array's length.
     */
    private static String servers[]={"https://"+"node"+".backend.example"+"/e",
            "https://"+"node1"+".backend.example"+"/e",
            "https://"+"node2"+".backend.example"+"/e"};
    /**
     * Replaced on every showAdThenOpen call. The listener reads this field rather than a local, so
     * it always sees the most recently created ad.
     */
    InterstitialAd interstitialAd;
    /**
     * Index into servers for the request in flight. The click handler resets it to 0, and each
     * failed request increments it.
     */
    int serverIndex;

    /**
     * A single Volley queue per adapter, shared by every fetch.
     */
    RequestQueue requestQueue;
    private ProgramSchedule selectedEvent;
    /**
     * Rebuilt by parseOptions on each reply and sent to the player as the "opciones" extra.
     */
    private ArrayList<VideoItem> options;
    private ArrayList<String> itemNames;




    public EventAdapter(Context context, List<ProgramSchedule> events)
    {
        this.events = events;
        this.context=context;
        options= new ArrayList<>();
        itemNames = new ArrayList<>();
        requestQueue= Volley.newRequestQueue(context);
        System.out.println("LLegaron eventos: "+events.size());
    }

    /**
     * Holds the views of one inflated item_mundial card. They are looked up once here, so
     * rebinding the card needs no further findViewById calls.
     */
    public static class EventHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView localTeam, visitorTeam;
        TextView time, stadium;
        TextView date;
        ImageView localLogo, visitorLogo,liveBadge,clockIcon;
        ImageView background;

        EventHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_evento);
            localTeam = (TextView) itemView.findViewById(R.id.local);
            visitorTeam = (TextView) itemView.findViewById(R.id.visitante);
            time = (TextView) itemView.findViewById(R.id.hora);
            stadium = (TextView) itemView.findViewById(R.id.estancia);
            date = (TextView) itemView.findViewById(R.id.fecha);
            localLogo = (ImageView) itemView.findViewById(R.id.img_local);
            visitorLogo = (ImageView) itemView.findViewById(R.id.img_visitante);
            liveBadge = (ImageView) itemView.findViewById(R.id.live);
            clockIcon = (ImageView) itemView.findViewById(R.id.icon_reloj);
            background = (ImageView) itemView.findViewById(R.id.backcard);
        }
    }

    // Response format: "url#title!url#title!..."
    private void parseOptions(String response){
        // The reply is split on "!" into entries, and each entry on "#", with field 0 as the URL
        // and field 1 as the title. For example, "a#A!b#B" gives two items. A trailing "!" adds
        // nothing, because String.split drops trailing empty strings.
        try {
            System.out.println("llego: "+response);
            // Fresh lists on each call keep items from an earlier tap from carrying over into this
            // one.
            options = new ArrayList<>();
            itemNames = new ArrayList<>();

            ArrayList<String[]> itemValues = new ArrayList<>();
            String[] descriptions = response.split("!");
            String[] data;

            for (int i = 0; i < descriptions.length; i++) {
                // An entry with no "#" throws on data[1]. The catch below then shows a toast, and
                // options keeps only the items parsed before that entry.
                data = descriptions[i].split("#");
                VideoItem videoItem = new VideoItem();
                videoItem.setUrl(data[0]);
                videoItem.setTitle(data[1]);
                options.add(videoItem);
            }

        }
        catch(Exception ex){
            System.out.println("excepción: "+ex.getMessage());
            Toast.makeText(context,"Ourrió un error, intenta nuevamente.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs serverIndex set first; the click handler sets it to 0. The request runs
     * asynchronously, and Volley delivers both listeners on the main thread.
     */
    private void fetchStreams(final String idEvent, final String urlRef){

        String url=servers[serverIndex]+"/ss_ListarEventLive.php";
        System.out.println("peticion: "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("respuesta: "+response);
                        // Parsing must happen before the intent is built, because options is read
                        // on the next lines. If parsing failed partway, the intent still carries
                        // the partial list.
                        parseOptions(response);

                        Intent intent = new Intent(context, EventoPlayerActivity.class);
                        intent.putExtra("opciones",options);
                        intent.putExtra("url_ref",urlRef);

                        showAdThenOpen(intent);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // try the next server, up to three in total
                        serverIndex++;
                        // For example, failures at index 0 and 1 retry on hosts 1 and 2. A third
                        // failure leaves serverIndex at 3, so the toast is shown and no further
                        // request is made.
                        if(serverIndex<3)
                            fetchStreams(idEvent, urlRef);
                        else
                            Toast.makeText(context,"Intenta de nuevo",Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // The token comes from the default shared preferences, and "-" is sent when none
                // is stored.
                params.put("tk",  PreferenceManager.getDefaultSharedPreferences(context).getString("tk","-"));
                params.put("idevent", idEvent);
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * bindEvent passes the event's getUrl, getPoster and getDuration values as the local logo,
     * visitor logo and background URLs. The live flag decides which badge the card shows.
     */
    private void loadCardImages(String localLogoUrl, String visitorLogoUrl, String backUrl, EventHolder holder, boolean live){
        Glide.with(context).load(backUrl).centerCrop().into(holder.background);
        Glide.with(context).load(localLogoUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.localLogo);
        Glide.with(context).load(visitorLogoUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.visitorLogo);
        // Cards are recycled, so the non-live branch clears the live badge and restores the clock
        // icon a previous binding may have changed.
        if(live){
            Glide.with(context).load(R.drawable.live).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.liveBadge);
            // bindEvent sets the time text before calling this method, so for live cards this
            // blank overwrites it.
            holder.time.setText("");
            holder.clockIcon.setImageDrawable(null);
        }else{
            holder.liveBadge.setImageDrawable(null);
            holder.clockIcon.setImageResource(android.R.drawable.ic_menu_recent_history);
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Create the view holder instance
     */
    public EventHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mundial, parent, false);
        return new EventHolder(itemView);
    }

    /**
     * The context is cast to Activity to read stored values "1" (used to initialise ads) and "2"
     * (the ad unit id), so the adapter must be built with an Activity. When the ad unit id matches
     * neither of two fixed values, only a dialog is shown and the player is never started.
     * Otherwise the intent is started from the ad callbacks below.
     */
    public void showAdThenOpen(final Intent intent){
        MobileAds.initialize(context, AppUtils.getStoredValue("1",(Activity)context));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd=new InterstitialAd(context);

        interstitialAd.setAdUnitId(AppUtils.getStoredValue("2",(Activity)context));

        interstitialAd.loadAd(adRequest);

        if (!(interstitialAd.getAdUnitId().equals("YOUR_AD_UNIT_ID") || interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712"))){
            HomeActivity.showMessageDialog(context,"La aplicación fue modificada, por lo cual no puede ser usada. \n Si tienes dudas contáctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
        }
        else{
            HomePlayerActivity.listLiveResults(context,"1");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The player opens after the ad is closed, on no-fill, or on an invalid
                    // request when HomeActivity.isTvMode(context) returns true. Network and other load
                    // errors only show a message.
                    context.startActivity(intent);
                }
                @Override
                public void onAdLoaded() {
                    // The ad is shown only once it has loaded. Closing it then starts the player
                    // through onAdClosed.
                    if (interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // With no fill the player opens straight away, so a missing ad does not block
                    // playback.
                    if(errorCode==AdRequest.ERROR_CODE_NO_FILL){
                        context.startActivity(intent);
                    }
                    else if(errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST){
                        // Outside TV mode an invalid request does nothing at all: no player and no
                        // message.
                        if(HomeActivity.isTvMode(context)){
                            context.startActivity(intent);
                        }
                    }
                    else if(errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR){
                        HomeActivity.showMessageDialog(context,"Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecríbenos.");
                    }
                    else{
                        HomeActivity.showMessageDialog(context,"Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escríbenos y te ayudamos");
                    }
                }
            });
        }

    }

    /**
     * Bind the view data
     */
    public void bindEvent(final EventHolder holder,  final int position) {
        // Text fields come from the event at this position: description as the venue, time,
        // channel and image as the two team names, and date. selectedEvent is written here on
        // every bind and again on every tap.
        selectedEvent=null;
        holder.stadium.setText(events.get(position).getDescription());
        holder.time.setText(events.get(position).getTime());
        holder.localTeam.setText(events.get(position).getChannel());
        holder.visitorTeam.setText(events.get(position).getImage());
        holder.date.setText(events.get(position).getDate());
        selectedEvent = events.get(position);

        // isExpired() is passed as the live flag. The click handler uses the same test to decide
        // whether to fetch streams.
        loadCardImages(events.get(position).getUrl(),events.get(position).getPoster(),events.get(position).getDuration(), holder, selectedEvent.isExpired());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts again from the first host, so failures from an earlier tap do
                // not skip hosts.
                serverIndex=0;
                // The event is read at tap time by the position captured when the card was bound.
                selectedEvent = events.get(position);
                if(selectedEvent.isExpired()) {
                    // getCategory is sent as the event id, and getSubtitle travels to the player
                    // as "url_ref".
                    fetchStreams(events.get(position).getCategory(), events.get(position).getSubtitle());
                    System.out.println("ids son: "+ events.get(position).getTitle());
                }
                else{
                    Toast.makeText(context,"Este evento aún no empieza", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns EventHolder instances from
        // createHolder.
        bindEvent((EventHolder) holder, position);
    }
}
