/*
 * Home screen that gates the app behind a privacy consent, an update check and a launch
 * package-name check, reports the device to a server and routes menu taps through an interstitial
 * ad before starting the chosen section. onCreate loads preferences first, then shows the consent
 * dialog if needed, subscribes to push topics once and starts the update check, whose callback is
 * updateCheckTask. Every onResume posts the device id, app version and a fetched address to the
 * server and stores the returned "tk" header through saveToken. The lanzar* handlers store a
 * target in nextIntent, and the ad listener in showInterstitialAd later starts it with the "ddd"
 * extra forwarded as "abc".
 */
package com.app.player.lts.Class;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.player.lts.R;
import com.app.player.lts.adapter.ChannelAdapter2;
import com.app.player.lts.util.AppUtils;
import com.app.player.lts.util.UpdateChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {

  UpdateChecker updateChecker;
  ProgressDialog progressDialog;
  Dialog joinDialog;
  Button joinButton;
  ProgressBar loadingBar;
  Context appContext;
  /**
   * Read once in onCreate and read again on each onResume before the server request, so getParams
   * always sees a current value.
   */
  String deviceId;
  /**
   * Set to true only on the main thread, when the report request in onResume gets a successful
   * response.
   */
  private boolean serverAcknowledged;
  SharedPreferences preferences;
  /**
   * Taken from the launching intent's "ddd" extra and copied into every section intent as "abc".
   */
  String extraValue;
  InterstitialAd interstitialAd;
  /**
   * Shared between the lanzar* handlers and the ad callbacks, so the last tapped section is the
   * one launched when the ad closes or fails.
   */
  Intent nextIntent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    // Must exist before updateChecker.check runs, because updateCheckTask dismisses it.
    progressDialog = new ProgressDialog(this);
    appContext = this;
    getSupportActionBar().hide();
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // ANDROID_ID is per device and app signing key, so it serves as the "did" value sent to the
    // server.
    deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    joinButton = (Button) findViewById(R.id.btnUnirme);
    loadingBar = (ProgressBar) findViewById(R.id.loading);
    loadingBar.setVisibility(View.INVISIBLE);
    // Initializes the ads SDK before any menu tap can reach showInterstitialAd.
    MobileAds.initialize(this, AppUtils.getStoredValue("1", this)); // app
    System.out.println("ID APP: " + AppUtils.getStoredValue("1", this));
    // Must run before the consent thread and subscribeToTopics, which both read these preferences.
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Throws if the launching intent carries no extras bundle, so callers must always pass one.
    extraValue = getIntent().getExtras().getString("ddd");
    // Created on the main thread, so handleMessage runs there and the dialog is built on the UI
    // thread even though the check runs elsewhere.
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        showPrivacyDialog();
      }
    };
    new Thread(new Runnable() {
      @Override
      public void run() {
        // A stored "si" skips the dialog; any other value, including the default "no", posts
        // message 0 to show it.
        if (!isPrivacyAccepted()) {
          handler.sendEmptyMessage(0);
        }
      }
    }).start();
    subscribeToTopics();
    updateChecker = new UpdateChecker(this);
    updateChecker.check(updateCheckTask);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clears the bar left visible when a section was launched straight from onAdFailedToLoad
    // without hiding it.
    loadingBar.setVisibility(View.INVISIBLE);
    new Thread(new Runnable() {
      @Override
      public void run() {

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Runs on this worker thread because it blocks on the network; its text result is sent as
        // "ipv".
        final String ipAddress = ChannelAdapter2.fetchText("http://checkip.amazonaws.com/", appContext);

        // Posted to the lstk.php path under the urlServer string, with the form fields built in
        // getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.urlServer) + "lstk.php",
                new Response.Listener<String>() {
                  @Override
                  public void onResponse(String response) {
                    serverAcknowledged = true;
                  }
                }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Por consola
            error.printStackTrace();
          }
        }) {
          @Override
          protected Map<String, String> getParams() {
            // me deja enviarle parametros por post
            Map<String, String> parametros = new HashMap<String, String>();
            parametros.put("ipv", ipAddress);
            parametros.put("ver", getString(R.string.version_app));
            parametros.put("did", deviceId);

            return parametros;
          }

          @Override
          protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Runs on a Volley worker thread before the listener, so the header is stored even
            // though the body is ignored. A missing header passes null, and putString with null
            // removes the key.
            saveToken(response.headers.get("tk"));
            return super.parseNetworkResponse(response);
          }
        };

        // A new request queue is created on every resume.
        Volley.newRequestQueue(appContext).add(stringRequest);

      }
    }).start();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Si no es el nombre de la app
    if (!getPackageName().equals("com.app.player.lts")) {
      finish();
    }
  }

  /**
   * Handed to UpdateChecker.check as its completion callback, so it runs only after the update
   * state is known.
   */
  private Runnable updateCheckTask = new Runnable() {

    @Override
    public void run() {
      progressDialog.dismiss();
      // When an update exists the dialog shows the current and new version plus the update info,
      // and the user must either update or leave the activity.
      if (updateChecker.isUpdateAvailable()) {
        String newInfo = "\nVersi\u00f3n actual: "+updateChecker.getCurrentVersion();
        newInfo += "\nNueva versi\u00f3n: "+updateChecker.getNewVersion();
        newInfo += "\n"+updateChecker.getUpdateInfo();
        newInfo += "\n\u00bfDesea hacer la actualizaci\u00f3n ahora? Tenga en cuenta que si no lo hace, la app no funcionar\u00e1";

        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
        alert.setTitle("Nueva versi\u00f3n disponible");
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setMessage(newInfo);
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // acá le salimos de la app
            finish();
          }
        });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            progressDialog.show();
            // Shows the progress dialog first so the user sees activity while UpdateChecker
            // performs the update.
            updateChecker.startUpdate(null);
          }
        });
        alert.show();
      } else {
        progressDialog.dismiss();
      }
    }
  };

  public void unirme(View v) {
    joinDialog = new Dialog(this);
    joinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = getLayoutInflater().inflate(R.layout.unirse, null);
    joinDialog.setContentView(view);
    joinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    joinDialog.show();
  }

  public void unirseFacebook(View v) {
    loadingBar.setVisibility(View.VISIBLE);
    openLinkFromServer(this, getString(R.string.urlServer) + "grupofacebook");
    // openLinkFromServer only queues an asynchronous request, so the bar is hidden right away,
    // before any response arrives.
    if (loadingBar != null) {
      loadingBar.setVisibility(View.INVISIBLE);
    }
  }

  public void unirseTelegram(View v) {
    loadingBar.setVisibility(View.VISIBLE);
    openLinkFromServer(this, getString(R.string.urlServer) + "grupotelegram");
    if (loadingBar != null) {
      loadingBar.setVisibility(View.INVISIBLE);
    }
  }

  // reutilizable
  public static void showMessageDialog(Context context, String message) {
    AlertDialog.Builder builder;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and up the dialog uses the Material alert theme; older versions fall back to the
      // default builder theme.
      builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
    }
    else {
      builder = new AlertDialog.Builder(context);
    }
    builder.setMessage(message)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // si quieres dejar algo, para que lo ejecute
              }
            })
            .show();
  }

  public static boolean isTvMode(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
    // True only when the UI mode type is television, which selects the TV-only launch path in
    // onAdFailedToLoad.
    if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
      return true; // is a TV
    }
    return false; // is not
  }

  private void showPrivacyDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Pol\u00edtica de Privacidad");
    builder.setMessage("La presente Pol\u00edtica de Privacidad establece los t\u00e9rminos en que Acme Player usa y protege la informaci\u00f3n que es proporcionada por sus usuarios al momento de utilizar su aplicaci\u00f3n. Estamos comprometidos con la seguridad de los datos de nuestros usuarios. Cuando le pedimos llenar los campos de informaci\u00f3n personal con la cual usted pueda ser identificado, lo hacemos asegurando que s\u00f3lo se emplear\u00e1 de acuerdo con los t\u00e9rminos de este documento. Sin embargo esta Pol\u00edtica de Privacidad puede cambiar con el tiempo o ser actualizada por lo que le recomendamos y enfatizamos revisar continuamente esta p\u00e1gina para asegurarse que est\u00e1 de acuerdo con dichos cambios.\n\n1. Informaci\u00f3n que es recogida\n\nNuestro aplicaci\u00f3n podr\u00e1 recoger informaci\u00f3n personal por ejemplo: Nombre,  informaci\u00f3n de contacto como  su direcci\u00f3n de correo electr\u00f3nico.\n\n2. Uso de la informaci\u00f3n recogida\n\nNuestra aplicaci\u00f3n emplea la informaci\u00f3n con el fin de proporcionar el mejor servicio posible, particularmente para mantener la comunicaci\u00f3n con nuestros usuarios, y mejorar nuestros productos y servicios.  Es posible que sean enviados correos electr\u00f3nicos a trav\u00e9s de nuestro sitio con respuesta a sus solicitudes, nuevos productos y otra informaci\u00f3n publicitaria que consideremos relevante para usted o que pueda brindarle alg\u00fan beneficio, estos correos electr\u00f3nicos ser\u00e1n enviados a la direcci\u00f3n que usted proporcione y podr\u00e1n ser cancelados en cualquier momento.\n\nAcme Player est\u00e1 altamente comprometido para cumplir con el compromiso de mantener su informaci\u00f3n segura. Usamos los sistemas m\u00e1s avanzados y los actualizamos constantemente para asegurarnos que no exista ning\u00fan acceso no autorizado.\n\n3. Herramientas de Terceros\n\nEsta aplicaci\u00f3n usa herramientas de terceros que pudieran ser de su inter\u00e9s. Como lo son Firebase y AdMob, y no somos responsables de los t\u00e9rminos o privacidad ni de la protecci\u00f3n de sus datos en esos terceros. Dichas herramientas est\u00e1n sujetas a sus propias pol\u00edticas de privacidad por lo cual es recomendable que los consulte para confirmar que usted est\u00e1 de acuerdo con estas.\n\n4. Control de su informaci\u00f3n personal\n\nAcme Player no vender\u00e1, ceder\u00e1 ni distribuir\u00e1 la informaci\u00f3n personal que es recopilada sin su consentimiento.\n\nAcme Player Se reserva el derecho de cambiar los t\u00e9rminos de la presente Pol\u00edtica de Privacidad en cualquier momento.");
    // Not cancelable, so back or an outside tap cannot dismiss it; the user must accept (stores
    // "si") or decline (closes the activity).
    builder.setCancelable(false);
    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        acceptPrivacyPolicy();
      }
    });
    builder.setNegativeButton("Declinar", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        declinePrivacyPolicy();
      }
    });
    builder.show();
  }

  /**
   * Performs a GET whose plain response body is itself the address to open. For example, a body
   * holding a web address is parsed into a Uri and opened with an ACTION_VIEW intent.
   */
  public static void openLinkFromServer(final Context context, String url) {
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response));
                context.startActivity(intent);
              }
            }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Any Volley failure, including a network or HTTP error, ends with only a short toast;
        // nothing is retried.
        Toast.makeText(context, "Ocurrió un error, intenta de nuevo", Toast.LENGTH_SHORT).show();
      }
    });
    Volley.newRequestQueue(context).add(stringRequest);
  }

  public void saveToken(String token) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("tk", token);
    // commit writes synchronously, and this may run on the Volley worker thread that parses the
    // response.
    editor.commit();
  }

  public void acceptPrivacyPolicy() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("POLITICA", "si");
    // The exact string "si" is what isPrivacyAccepted compares against.
    editor.commit();
  }

  public void declinePrivacyPolicy() {
    finish();
  }

  public void lanzarPeliculas(View v) {

    loadingBar.setVisibility(View.VISIBLE);
    // The bar stays visible until the ad shows, closes or fails with a network error; onResume
    // clears it when the user comes back.
    nextIntent = new Intent(this, NavigationPeliculasActivity.class);
    showInterstitialAd();
  }

  public void lanzarRadio(View v) {

    loadingBar.setVisibility(View.VISIBLE);
    nextIntent = new Intent(this, RadioActivity.class);
    showInterstitialAd();
  }

  public void lanzarSeries(View v) {

    loadingBar.setVisibility(View.VISIBLE);
    nextIntent = new Intent(this, SeriesActivity.class);
    showInterstitialAd();
  }

  public void lanzarTv(View v) {

    loadingBar.setVisibility(View.VISIBLE);
    nextIntent = new Intent(this, NavigationDrawerActivity.class);
    showInterstitialAd();
  }

  public boolean isPrivacyAccepted() {
    // An absent key defaults to "no", so a fresh install always counts as not accepted.
    String accepted = preferences.getString("POLITICA", "no");
    if (accepted.equals("si")) {
      return true;
    }
    return false;
  }

  public void showInterstitialAd() {
    // A new interstitial is built and loaded on every tap, so no ad is reused between sections.
    AdRequest adRequest = new AdRequest.Builder()
            .build();

    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(AppUtils.getStoredValue("2", this)); // id Inter
    System.out.println("ID Inter: " + AppUtils.getStoredValue("2", this));
    interstitialAd.loadAd(adRequest);

    // When the stored unit id matches neither of the two fixed strings, only a message dialog
    // appears. No listener is attached, so no section is started and the loading bar stays
    // visible.
    if(!interstitialAd.getAdUnitId().equals("YOUR_INTERSTITIAL_AD_UNIT_ID") && !interstitialAd.getAdUnitId().equals("ca-app-pub-3940256099942544/1033173712")) {
      showMessageDialog(HomeActivity.this, "La aplicaci\u00f3n fue modificada, por lo cual no puede ser usada. \n Si tienes dudas cont\u00e1ctanos en nuestros grupos de Facebook, Telegram o Whatsapp");
    } else {
      interstitialAd.setAdListener(new AdListener() {

        public void onAdLoaded() {
          // Shows the ad only if it finished loading; the section starts later from onAdClosed.
          if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadingBar.setVisibility(View.INVISIBLE);
          }
        }

        public void onAdFailedToLoad(int errorCode) {

          // The chosen section starts only on NO_FILL, or on INVALID_REQUEST in TV mode. A network
          // error or any other code shows a message and leaves the user on this screen.
          switch (errorCode) {
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
              if (loadingBar != null) {
                loadingBar.setVisibility(View.INVISIBLE);
              }
              showMessageDialog(HomeActivity.this, "Parece que no nos podemos conectar a internet, verifica que no tengas bloqueadores de pulicidad instalados, o ecr\u00edbenos.");
              break;
            case AdRequest.ERROR_CODE_NO_FILL:
              // With no ad to show, the section is started directly, with the same "abc" extra
              // that onAdClosed adds.
              nextIntent.putExtra("abc", extraValue);
              startActivity(nextIntent);
              break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
              // solo en TV se lanza la actividad; fuera de TV no se hace nada
              if (isTvMode(appContext)) {
                nextIntent.putExtra("abc", extraValue);
                startActivity(nextIntent);
              }
              break;
            default:
              showMessageDialog(HomeActivity.this, "Debes actulizar los Servicios de Google Play, para usar la app y contribuir al proyecto, si tienes dudas escr\u00edbenos y te ayudamos");
          }
        }

        // al cerrar
        public void onAdClosed() {
          super.onAdClosed();
          if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
          }
          // After the ad is dismissed, this starts whatever nextIntent was set by the last lanzar*
          // call.
          nextIntent.putExtra("abc", extraValue);
          startActivity(nextIntent);
        }
      });
    }
  }

  public void subscribeToTopics() {
    // A stored 0, or an absent key, means the subscriptions have not been made, so they run once
    // per install until the flag is set to 1.
    int subscribed = preferences.getInt("notificaciones", 0);
    if (subscribed == 0) {
      // Each topic request is asynchronous, and the callback reads the success flag without using
      // it, so a failed subscription is never retried.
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

      // Flags are written right after the requests are queued, not when they complete. For
      // example, a subscription that fails offline still leaves "notificaciones" at 1, so this
      // block never runs again.
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("noteventos", 1);
      editor.putInt("notpeliculas", 1);
      editor.putInt("notseries", 1);
      editor.putInt("notificaciones", 1);
      editor.commit();
    }
  }
}
