// Stand-in for the app's backend, for the tests and the start command (not the real service): one
// server for every host of stubs/backend/hosts (HTTPS 443, HTTP 80 and 8777 on 127.0.0.1), answering
// by path from stubs/backend/data/catalogo.json and its www/ files. Test control: /__test/<call>.
package com.app.player.lts.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend implements HttpHandler {
    /** The key AppUtils.getStoredValue decrypts the params with, and the one the links are read with. */
    static final String PARAMS_KEY = "YOUR_AES_KEY_16B", LINKS_KEY = "=%4~RX6q6~Se,rgX";
    static final String TEXT = "text/plain; charset=utf-8", JSON = "application/json; charset=utf-8";
    private static boolean started;

    final File dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
    JSONObject data;
    final Set<String> down = new HashSet<>(), bannedIps = new HashSet<>(), bannedDids = new HashSet<>();
    final Map<String, String> tokens = new HashMap<>();
    JSONArray requests;

    /** Starts the servers once per JVM, on daemon threads. */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        final Backend backend = new Backend();
        backend.reset();
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("backend.dir", "target/backend"), "server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        final Exception[] failure = new Exception[1];
        // The servers' dispatcher threads take the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> {
            try {
                InetAddress lo = InetAddress.getByName("127.0.0.1");
                for (int port : new int[]{443, 80, 8777}) {
                    HttpServer server;
                    try {
                        server = port == 443 ? HttpsServer.create(new InetSocketAddress(lo, port), 0) : HttpServer.create(new InetSocketAddress(lo, port), 0);
                    } catch (BindException e) {
                        System.err.println("backend stand-in: port " + port + " is taken, leaving it to whoever holds it");
                        continue;
                    }
                    if (port == 443) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
                    server.createContext("/", backend);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend-" + port);
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) throw failure[0];
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.sleep(Long.MAX_VALUE);
    }

    synchronized void reset() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalogo.json").toPath()), UTF_8));
        down.clear();
        bannedIps.clear();
        bannedDids.clear();
        tokens.clear();
        requests = new JSONArray();
        for (int i = 0; i < data.getJSONArray("down").length(); i++) down.add(data.getJSONArray("down").getString(i));
        for (int i = 0; i < data.getJSONArray("bannedIps").length(); i++) bannedIps.add(data.getJSONArray("bannedIps").getString(i));
        for (int i = 0; i < data.getJSONArray("bannedDids").length(); i++) bannedDids.add(data.getJSONArray("bannedDids").getString(i));
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            Object reply;
            synchronized (this) {
                reply = route(ex);
            }
            if (!ex.getRequestURI().getPath().startsWith("/__test/")) Thread.sleep(data.optLong("delay", 0)); // a test's slow server
            byte[] body = reply instanceof File ? Files.readAllBytes(((File) reply).toPath()) : String.valueOf(reply).getBytes(UTF_8);
            String type = reply instanceof JSONObject ? JSON : reply instanceof File ? URLConnection.guessContentTypeFromName(((File) reply).getName()) : TEXT;
            int code = reply == null ? 404 : reply == DOWN ? 503 : 200;
            if (code != 200) body = (code + "").getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static final Object DOWN = new Object();

    /** What the request gets: a String or JSONObject body, a File, DOWN (503) or null (404). */
    Object route(HttpExchange ex) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(readAll(ex.getRequestBody()), UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> k = json.keys(); k.hasNext(); ) {
                String key = k.next();
                p.put(key, json.optString(key));
            }
        } else form(body, p);
        if (path.startsWith("/__test/")) return control(name, p);
        requests.put(new JSONObject().put("method", ex.getRequestMethod()).put("host", host).put("path", path).put("params", new JSONObject(p)));
        if (down.contains(host)) return DOWN;
        // Answers with the bare address, while the public checkip.amazonaws.com service ends it
        // with a newline.
        if (host.equals("checkip.amazonaws.com")) return ip;
        String ban = "0," + data.getString("banUrl");
        switch (name) {
            case "banltsplayerv1-0":
            case "banrevtv2":
                return bannedIps.contains(ip) ? ban : "1";
            case "paramlts1-0.php":
            case "Testparam_a.php":
                StringBuilder params = new StringBuilder();
                for (int i = 0; i < data.getJSONArray("params").length(); i++)
                    params.append(i > 0 ? "#" : "").append(encrypt(PARAMS_KEY, data.getJSONArray("params").getString(i)));
                return params.toString();
            case "lstk.php":
                String did = String.valueOf(p.get("did"));
                if (!tokens.containsKey(did)) tokens.put(did, Long.toHexString(new SecureRandom().nextLong()));
                ex.getResponseHeaders().set("tk", tokens.get(did));
                return bannedDids.contains(did) ? ban : "1";
            case "ss_Main.php":
                return join(data.getJSONArray("main"), ",");
            case "ss_msg.php":
                return join(data.getJSONArray("msg"), "#");
            case "ss_ConsultarMsgIni.php":
                return "x!" + join(data.getJSONArray("msgIni"), "!");
            case "version":
                return join(data.getJSONArray("version"), "#");
            case "log.php":
                return "1";
            case "ss_ListarLiveResult.php":
                JSONArray links = data.getJSONObject("links").optJSONArray(String.valueOf(p.get("token_ch")));
                StringBuilder out = new StringBuilder();
                for (int i = 0; links != null && i < links.length(); i++) {
                    if (links.get(i) instanceof String) { // an entry as the data gives it, e.g. a malformed one
                        out.append(i > 0 ? "!" : "").append(links.getString(i));
                        continue;
                    }
                    JSONArray l = links.getJSONArray(i);
                    out.append(i > 0 ? "!" : "").append(encrypt(LINKS_KEY, l.getString(0))).append('-').append(l.getString(1))
                            .append('-').append(i + 1).append('-').append(l.getInt(2));
                }
                return out.toString();
            case "ss_ListarLive.php":
                return new JSONObject().put("tvCanales", data.getJSONArray("canales"));
            case "ws_JSONConsultarTvCanalesAdult.php":
                return new JSONObject().put("tvCanales", data.getJSONArray("adultos"));
            case "ss_ListarSeries.php":
            case "ws_JSONConsultarSeries.php":
                return new JSONObject().put("seriesLink", data.getJSONArray("series"));
            case "ss_ListarSeriesCap.php":
                return new JSONObject().put("seriesCapLink", select("capitulos", "ids", p.get("ids")));
            case "ws_JSONConsultarRadioCanales.php":
                return new JSONObject().put("radioCanales", data.getJSONArray("radios"));
            case "ss_ListarEvent.php":
                JSONArray events = new JSONArray(data.getJSONArray("eventos").toString());
                for (int i = 0; i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    ZonedDateTime at = ZonedDateTime.now(ZoneOffset.ofHours(-5)).plusHours(e.getInt("horas"));
                    e.put("fecha_ed", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    e.put("hora_ed", at.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                }
                return new JSONObject().put("eventosDeportivos", events);
            case "ss_ListarEventLive.php":
                JSONArray event = select("eventos", "id_ed", p.get("idevent")), options = new JSONArray();
                if (event.length() > 0) options = event.getJSONObject(0).getJSONArray("opciones");
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < options.length(); i++) list.append(i > 0 ? "!" : "").append(join(options.getJSONArray(i), "#"));
                return list.toString();
        }
        if (name.startsWith("ss_ListarPeliculas") && name.endsWith(".php")) {
            // ss_ListarPeliculas and ...SinGenero list every movie; LastUp, LastPremieres and TopView those marked "en" it.
            String which = name.substring(18, name.length() - 4);
            JSONArray movies = new JSONArray();
            for (int i = 0; i < data.getJSONArray("peliculas").length(); i++) {
                JSONObject m = data.getJSONArray("peliculas").getJSONObject(i);
                if (which.isEmpty() || which.equals("SinGenero") || m.getString("en").contains(which)) movies.put(m);
            }
            return new JSONObject().put("peliculasLink", movies);
        }
        if (data.getJSONObject("urls").has(name)) return data.getJSONObject("urls").getString(name);
        File file = new File(dataDir, "www/" + name);
        return !name.isEmpty() && file.isFile() ? file : null;
    }

    /**
     * down/up ?host=, ban/unban ?ip= or ?did=, reset, set ?key=&value= (a data entry replaced by that JSON until the
     * next reset; "delay" makes every reply wait that many ms), requests ?path= (the recorded requests whose path ends so).
     */
    Object control(String call, Map<String, String> p) throws Exception {
        String host = p.get("host"), ip = p.get("ip"), did = p.get("did");
        switch (call) {
            case "down": if (host != null) down.add(host); break;
            case "up": down.remove(host); break;
            case "ban":
                if (ip != null) bannedIps.add(ip);
                if (did != null) bannedDids.add(did);
                break;
            case "unban":
                bannedIps.remove(ip);
                bannedDids.remove(did);
                break;
            case "reset": reset(); break;
            case "set": data.put(p.get("key"), new org.json.JSONTokener(p.get("value")).nextValue()); break;
            case "requests":
                JSONArray found = new JSONArray();
                for (int i = 0; i < requests.length(); i++)
                    if (requests.getJSONObject(i).getString("path").endsWith(String.valueOf(p.getOrDefault("path", ""))))
                        found.put(requests.getJSONObject(i));
                return found.toString();
            default: return null;
        }
        return "ok";
    }

    JSONArray select(String list, String key, String value) throws Exception {
        JSONArray all = data.getJSONArray(list), found = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString(key).equals(value)) found.put(all.getJSONObject(i));
        return found;
    }

    static String join(JSONArray parts, String separator) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) s.append(i > 0 ? separator : "").append(parts.getString(i));
        return s.toString();
    }

    static void form(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** As AesCipher.encrypt: IV of 16 hex characters, AES/CBC/PKCS5, Base64 of IV + ciphertext. */
    static String encrypt(String key, String plain) throws Exception {
        byte[] iv = String.format("%016X", new SecureRandom().nextLong()).getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(UTF_8)), all = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, all, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(all);
    }
}
