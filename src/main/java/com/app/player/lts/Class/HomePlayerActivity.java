/*
 * Drawer-based home screen that swaps fragments into content_frame when drawer items are picked.
 * On creation it queues a config request, registers the device and subscribes to push topics.
 * loadMainConfig posts the stored token. Its comma-separated reply becomes mainUrl and infoUrl,
 * and the browser fragment is then shown with mainUrl. registerDevice posts device data and stores
 * the reply's "tk" header as the token that later requests read from default SharedPreferences.
 * The privacy dialog records acceptance under "POLITICA" and reloads the config. mainUrl, infoUrl
 * and fragmentShown survive recreation through the saved-instance bundle.
 */
package com.app.player.lts.Class;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.adapter.ChannelAdapter2;
import com.app.player.lts.fragment.AdultFragment;
import com.app.player.lts.fragment.ContactFragment;
import com.app.player.lts.fragment.FilesFragment;
import com.app.player.lts.fragment.InfoFragment;
import com.app.player.lts.fragment.IptvFragment;
import com.app.player.lts.fragment.LiveFragment;
import com.app.player.lts.fragment.NotificationsFragment;
import com.app.player.lts.fragment.SeriesVodFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class HomePlayerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * First and second comma-separated fields of the loadMainConfig reply. They stay null until
     * that reply arrives or state is restored, so a fragment opened earlier gets a null "url"
     * argument.
     */
    String mainUrl, infoUrl;
    /**
     * False until the first fragment is committed. That first fragment replaces content_frame
     * without a back-stack entry, so pressing back on it opens the exit dialog instead of leaving
     * an empty frame.
     */
    boolean fragmentShown;
    /**
     * ANDROID_ID, read in onCreate and sent as "did" by registerDevice.
     */
    String deviceId;
    /**
     * Default SharedPreferences, assigned in onCreate before any method that reads it. It holds
     * "tk", "POLITICA" and the notification flags.
     */
    SharedPreferences prefs;

    // One queue for the requests below and the push service's, made on first use and reused
    // after, so repeated calls (or a recreated screen) do not start new worker threads; Volley
    // keeps only the application context in it.
    private static RequestQueue queue;

    /**
     * Creates the queue on the first call. Later calls ignore the passed context and return the
     * same queue.
     */
    static RequestQueue getQueue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context);
        return queue;
    }

    /**
     * Posts the stored token and the given type to a fixed endpoint. The reply and any error are
     * both ignored. Every call reuses the shared request queue.
     */
    public static void listLiveResults(final Context context, final String type) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/e/ss_ListarLiveResult.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the token is whatever is
                // stored at send time. It is "-" if registerDevice has not saved one yet.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tk", prefs.getString("tk", "-"));
                params.put("tipo", type);
                return params;
            }
        };


        getQueue(context).add(postRequest);

    }

    /**
     * Maps a drawer item id to a new fragment and replaces content_frame with it. The drawer is
     * closed even for an id with no case, where fragment stays null and no transaction runs.
     * nav_browser and nav_info both build an InfoFragment and differ only in the "url" argument:
     * mainUrl versus infoUrl.
     */
    private void showFragment(int id) {


        Fragment fragment = null;

        switch (id) {

            case R.id.nav_live:

                fragment = new LiveFragment();

                break;
            case R.id.nav_vod:

                fragment = new VodFragment();

                break;

            case R.id.nav_series_vod:

                fragment = new SeriesVodFragment();

                break;

            case R.id.nav_iptv:

                fragment = new IptvFragment();
                break;

            case R.id.nav_adult:

                fragment = new AdultFragment();
                break;

            case R.id.nav_notificaciones:

                fragment = new NotificationsFragment();

                break;

            case R.id.nav_browser:
                Bundle browserArgs = new Bundle();
                browserArgs.putString("url", mainUrl);
                fragment = new InfoFragment();
                fragment.setArguments(browserArgs);
                break;


            case R.id.nav_contacto:
                fragment = new ContactFragment();
                break;

            case R.id.nav_gallery:

                fragment = new FilesFragment();

                break;


            case R.id.nav_info:


                Bundle bundle = new Bundle();
                bundle.putString("url", infoUrl);
                fragment = new InfoFragment();
                fragment.setArguments(bundle);

                break;


        }

        if (fragment != null) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            // Example: the first call, from the loadMainConfig reply, finds fragmentShown false,
            // so it commits without a back-stack entry and sets the flag. A later drawer pick is
            // pushed onto the back stack, so back returns to the browser fragment.
            if (fragmentShown) {
                ft.addToBackStack(null);
            } else {
                fragmentShown = true;
            }
            ft.commit();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

    }

    /**
     * The positive button, labelled "NO", only dismisses the dialog. The negative button, labelled
     * "SI", calls finish().
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Deseas salir de la app?");
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setNegativeButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                finish();


            }
        });

        builder.show();
    }

    /**
     * Shown from onCreate on every launch while "POLITICA" is not "si".
     */
    private void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Política de Privacidad");
        builder.setMessage("La presente Política de Privacidad establece los términos en que LTS Player usa y protege la información que es proporcionada por sus usuarios al momento de utilizar su aplicación. Estamos comprometidos con la seguridad de los datos de nuestros usuarios. Cuando le pedimos llenar los campos de información personal con la cual usted pueda ser identificado, lo hacemos asegurando que sólo se empleará de acuerdo con los términos de este documento. Sin embargo esta Política de Privacidad puede cambiar con el tiempo o ser actualizada por lo que le recomendamos y enfatizamos revisar continuamente esta página para asegurarse que está de acuerdo con dichos cambios.\n" +
                "\n" +
                "1. Información que es recogida\n" +
                "\n" +
                "Nuestro aplicación podrá recoger información personal por ejemplo: Nombre,  información de contacto como  su dirección de correo electrónico.\n" +
                "\n" +
                "2. Uso de la información recogida\n" +
                "\n" +
                "Nuestra aplicación emplea la información con el fin de proporcionar el mejor servicio posible, particularmente para mantener la comunicación con nuestros usuarios, y mejorar nuestros productos y servicios.  Es posible que sean enviados correos electrónicos a través de nuestro sitio con respuesta a sus solicitudes, nuevos productos y otra información publicitaria que consideremos relevante para usted o que pueda brindarle algún beneficio, estos correos electrónicos serán enviados a la dirección que usted proporcione y podrán ser cancelados en cualquier momento.\n" +
                "\n" +
                "LTS Player está altamente comprometido para cumplir con el compromiso de mantener su información segura. Usamos los sistemas más avanzados y los actualizamos constantemente para asegurarnos que no exista ningún acceso no autorizado.\n" +
                "\n" +
                "3. Herramientas de Terceros\n" +
                "\n" +
                "Esta aplicación usa herramientas de terceros que pudieran ser de su interés. Como lo son Firebase y AdMob, y no somos responsables de los términos o privacidad ni de la protección de sus datos en esos terceros. Dichas herramientas están sujetas a sus propias políticas de privacidad por lo cual es recomendable que los consulte para confirmar que usted está de acuerdo con estas.\n" +
                "\n" +
                "4. Control de su información personal\n" +
                "\n" +
                "LTS Player no venderá, cederá ni distribuirá la información personal que es recopilada sin su consentimiento.\n" +
                "\n" +
                "LTS Player Se reserva el derecho de cambiar los términos de la presente Política de Privacidad en cualquier momento.");
        // Not cancelable, so back or an outside touch cannot dismiss it. The user must pick
        // Aceptar (stores acceptance and reloads the config) or Declinar (toast, then finish).
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                acceptPolicy();
            }
        });

        builder.setNegativeButton("Declinar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(HomePlayerActivity.this, "Debes aceptar la política para usar la app", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        builder.show();
    }

    /**
     * commit() writes synchronously. It is called from parseNetworkResponse, before the response
     * listener runs. If the reply has no "tk" header the token is null, and putString with null
     * removes the key, so later reads fall back to "-".
     */
    public void saveToken(String token) {

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("tk", token);
        ed.commit();

    }

    /**
     * Returning true marks the item as the selected one in the NavigationView.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        showFragment(id);
        return true;
    }

    /**
     * Subscribes to the four topics only while the "notificaciones" flag is 0; this method sets it
     * to 1, so later launches skip the block. The flag is written as soon as the calls are issued,
     * whatever their outcome. The listeners call isSuccessful and discard the result.
     */
    public void subscribeTopics() {

        int subscribed = prefs.getInt("notificaciones", 0);

        if (subscribed == 0) {
            FirebaseMessaging.getInstance().subscribeToTopic("all").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });

            FirebaseMessaging.getInstance().subscribeToTopic("eventos").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });

            FirebaseMessaging.getInstance().subscribeToTopic("peliculas").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });
            FirebaseMessaging.getInstance().subscribeToTopic("series").addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    task.isSuccessful();
                }
            });

            // Records each of the three content topics as on, together with the master flag
            // checked above.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("noteventos", 1);
            ed.putInt("notpeliculas", 1);
            ed.putInt("notseries", 1);
            ed.putInt("notificaciones", 1);
            ed.commit();

        }

    }

    /**
     * Stores "si" and then calls loadMainConfig again. If the first config reply has already been
     * shown, fragmentShown is true, so this second browser fragment goes onto the back stack.
     */
    public void acceptPolicy() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("POLITICA", "si");
        editor.commit();
        loadMainConfig();
    }

    /**
     * Posts ip, app version and device id. A reply starting with "0" opens BanPublicidadActivity
     * with the second comma-separated field as "url" and finishes this screen. Any other reply is
     * only printed, and errors are only printed.
     */
    public void registerDevice() {

        // fetchText runs on the current thread before the request is built. Its result is captured
        // and sent as "ipv".
        final String ip = ChannelAdapter2.fetchText("http://checkip.amazonaws.com/", this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                getString(R.string.urlServer) + "lstk.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("responde serv: " + response);
                        if (response.startsWith("0")) {  //baneada

                            startActivity(new Intent(HomePlayerActivity.this, BanPublicidadActivity.class).putExtra("url", response.split(",")[1]));
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            // parseNetworkResponse runs before the listener gets the response. The token header is
            // therefore saved for every successful reply, banned or not.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                saveToken(response.headers.get("tk"));

                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("ipv", ip);
                params.put("ver", getString(R.string.version_app));
                params.put("did", deviceId);
                return params;
            }
        };
        getQueue(this).add(postRequest);


    }


    /**
     * Any stored value other than "si", including an absent key (default "no"), counts as not
     * accepted.
     */
    public boolean isPolicyAccepted() {

        String policy = prefs.getString("POLITICA", "no");

        if (policy.equals("si")) {
            return true;
        }
        return false;

    }

    /**
     * Expects at least two comma-separated fields. For example, "u1,u2" gives mainUrl "u1" and
     * infoUrl "u2", then the browser fragment is shown. On error the message is only printed, and
     * both URLs keep their previous values.
     */
    public void loadMainConfig() {

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.service.example/ss_Main.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("el service responde: " + response);


                        mainUrl = response.split(",")[0];
                        infoUrl = response.split(",")[1];

                        showFragment(R.id.nav_browser);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("no se pudo conectar: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomePlayerActivity.this);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tk", prefs.getString("tk", "-"));
                return params;
            }
        };

        getQueue(this).add(request);

    }

    /**
     * Back first closes an open drawer, then pops one fragment. With an empty back stack it asks
     * to exit; that is the case on the first fragment, which was never added to the stack.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
            } else {
                getSupportFragmentManager().popBackStack();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("LTS Player");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Must be assigned before the calls below: loadMainConfig's listener path, registerDevice
        // through saveToken, subscribeTopics and isPolicyAccepted all use it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // loadMainConfig and registerDevice run in parallel on the shared queue. On first launch
        // loadMainConfig can send "-" because registerDevice has not stored a token yet.
        loadMainConfig();
        registerDevice();
        subscribeTopics();

        // The dialog appears after the requests and subscriptions have already been issued, so
        // they do not wait for acceptance.
        if (!isPolicyAccepted()) {
            showPrivacyPolicy();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the fields before super, using the same keys onSaveInstanceState writes. Default
     * values apply if a key is missing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            infoUrl = savedInstanceState.getString("urlinfo");
            mainUrl = savedInstanceState.getString("urlmain");
            fragmentShown = savedInstanceState.getBoolean("sw");

        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Clears FLAG_NOT_TOUCHABLE each time the screen resumes, so the window takes touches again if
     * that flag was set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString("urlinfo", infoUrl);
        outState.putString("urlmain", mainUrl);
        outState.putBoolean("sw", fragmentShown);

        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes the activity on every start when the running package name differs from the fixed
     * one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!getPackageName().equals("com.app.player.lts")) {
            finish();
        }
    }
}
