// Stand-in for the servers the app talks to: the SJ passport (sign-in auth, simple login, simple pay),
// the SJ game init and the SJ and KT net IP look-ups, the SJ update service, the game's server list
// and ticket check, the pay statistics, SJ analytics, KT analytics events and (over HTTPS) the KT
// log service. Plain JDK HTTP(S) server on 127.0.0.1.
// Ports: system properties standin.port (18080) and standin.httpsPort (18443); HTTPS key pair from
// target/stub-server.jks (password changeit; system property standin.keystore overrides the path).
// Settings: standin.properties beside this file. Every request is printed and recorded.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandInServer {

    private static final String SETTINGS = "stubs/java/standin/server/standin.properties";

    private static HttpServer http;
    private static HttpsServer https;
    private static final Properties settings = new Properties();
    private static final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
    private static final Map<String, String> lastBodies = new HashMap<String, String>();
    // channel (or simple-login) user -> issued userID; issued token -> userID; simple-login user -> password
    private static final Map<String, String> userIds = new HashMap<String, String>();
    private static final Map<String, String> tokenUsers = new HashMap<String, String>();
    private static final Map<String, String> passwords = new HashMap<String, String>();

    private StandInServer() {
    }

    public static void main(String[] args) {
        start();
    }

    /** Starts both servers once; a port that is taken or an unreadable key store stops with an IllegalStateException. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        loadSettings();
        int port = Integer.parseInt(System.getProperty("standin.port", "18080"));
        int httpsPort = Integer.parseInt(System.getProperty("standin.httpsPort", "18443"));
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", new Handler(false));
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            System.out.println("standin: HTTP on 127.0.0.1:" + port);
            File keystore = new File(System.getProperty("standin.keystore", "target/stub-server.jks"));
            if (!keystore.exists()) {
                System.out.println("standin: no " + keystore + ", HTTPS not started");
                return;
            }
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(keystore);
            ks.load(in, password);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine(); // sets the JDK's TLS up now, before Robolectric puts Conscrypt first among the providers
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", new Handler(true));
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            System.out.println("standin: HTTPS on 127.0.0.1:" + httpsPort);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /** Restores the settings file's values and forgets the recorded requests. */
    public static synchronized void reset() {
        loadSettings();
        requests.clear();
        lastBodies.clear();
    }

    public static synchronized void setAppVersion(String version) {
        settings.setProperty("app_version", version);
    }

    public static synchronized void setUpdateSwitch(String updateSwitch) {
        settings.setProperty("update_switch", updateSwitch);
    }

    public static synchronized void setAppKey(String appKey) {
        settings.setProperty("app_key", appKey);
    }

    public static synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    public static synchronized String lastBody(String path) {
        return lastBodies.get(path);
    }

    private static void loadSettings() {
        settings.clear();
        try {
            InputStream in = StandInServer.class.getResourceAsStream("standin.properties");
            if (in == null) {
                in = new FileInputStream(SETTINGS);
            }
            settings.load(in);
            in.close();
            // A system property standin.<name> overrides the file, e.g. -Dstandin.app_version=2.
            for (String name : settings.stringPropertyNames()) {
                settings.setProperty(name, System.getProperty("standin." + name, settings.getProperty(name)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
    }

    private static final class Handler implements HttpHandler {
        private final boolean secure;

        Handler(boolean secure) {
            this.secure = secure;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if ((type != null && type.contains("json")) || body.trim().startsWith("{")) {
                    try {
                        JSONObject json = new JSONObject(body);
                        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                            String key = it.next();
                            params.put(key, String.valueOf(json.get(key)));
                        }
                    } catch (Exception e) {
                        // not a JSON object: only the raw body is kept
                    }
                } else {
                    parseForm(body, params);
                }
                String method = ex.getRequestMethod();
                System.out.println("standin: " + method + " " + (secure ? "https " : "") + path + " " + params);
                synchronized (StandInServer.class) {
                    List<Map<String, String>> list = requests.get(path);
                    if (list == null) {
                        list = new ArrayList<Map<String, String>>();
                        requests.put(path, list);
                    }
                    list.add(params);
                    lastBodies.put(path, body);
                }
                if (secure) {
                    if ("/ktlog".equals(path) && "POST".equals(method)) {
                        if (body.isEmpty()) {
                            send(ex, 400, "{\"code\":1,\"msg\":\"empty body\"}");
                        } else {
                            send(ex, 200, "{\"code\":0,\"size\":" + body.getBytes(StandardCharsets.UTF_8).length + "}");
                        }
                    } else {
                        send(ex, 404, "not found");
                    }
                    return;
                }
                if ("/update/app.apk".equals(path)) {
                    // The update package is a fixed line of text sent with the APK content type,
                    // so it downloads but is not an installable package.
                    sendBytes(ex, 200, "application/vnd.android.package-archive",
                            "stand-in update package\n".getBytes(StandardCharsets.UTF_8));
                } else if ("/v1_0/platform/getrealip".equals(path) || "/v1_0/service/getrealip".equals(path)) {
                    sendBytes(ex, 200, "text/plain; charset=utf-8",
                            ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
                } else if ("/game/serverlist.xml".equals(path)) {
                    File list = new File("src/main/assets/serverlist.xml");
                    if (list.exists()) {
                        sendBytes(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(list.toPath()));
                    } else {
                        send(ex, 404, "not found");
                    }
                } else {
                    String answer = answer(method, path, params);
                    if (answer == null) {
                        send(ex, 404, "not found");
                    } else {
                        send(ex, 200, answer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "{\"state\":0,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        }
    }

    /** The JSON answer for an API path, or null for an unknown one. */
    private static synchronized String answer(String method, String path, Map<String, String> p) throws Exception {
        String key = settings.getProperty("app_key");
        JSONObject out = new JSONObject();
        JSONObject data = new JSONObject();
        if ("/user/getToken".equals(path) && "POST".equals(method)) {
            String sign = md5("pchannel=" + p.get("pchannel") + "extension=" + p.get("extension") + p.get("appid") + key);
            String uid = channelUser(p.get("extension"));
            if (!sign.equals(p.get("sign")) || uid == null) {
                return fail(out, uid == null ? "bad extension" : "sign error");
            }
            data.put("userID", userId(uid)).put("sdkUserID", uid).put("token", token(uid)).put("extension", p.get("extension"));
        } else if ("/user/getToken".equals(path) && "GET".equals(method)) {
            String sign = md5("appID=" + p.get("appID") + "channelID=" + p.get("channelID") + "extension=" + p.get("extension") + key);
            String uid = channelUser(p.get("extension"));
            if (!sign.equals(p.get("sign")) || uid == null) {
                return fail(out, uid == null ? "bad extension" : "sign error");
            }
            data.put("userID", userId(uid)).put("sdkUserID", uid).put("username", p.get("channelID") + "_" + uid)
                    .put("sdkUserName", uid).put("token", token(uid)).put("extension", p.get("extension"));
        } else if ("/v1_0/platform/login".equals(path)) {
            String user = p.get("username");
            if (!sortedSign(p, key).equals(p.get("sign")) || user == null || user.isEmpty()) {
                return fail(out, "sign error");
            }
            String known = passwords.get(user);
            if (known != null && !known.equals(p.get("password"))) {
                return fail(out, "wrong password");
            }
            // Any new name is accepted and the first password sent for it is kept, only in memory,
            // with no list of registered accounts to check against.
            passwords.put(user, p.get("password"));
            data.put("userID", userId("login:" + user)).put("username", user).put("token", token("login:" + user));
        } else if ("/pay/pplatform/paycallback".equals(path)) {
            if (!sortedSign(p, key).equals(p.get("sign"))) {
                return fail(out, "sign error");
            }
            data.put("order_id", p.get("order_id")).put("money", p.get("money"));
        } else if ("/v1_0/app/gameinit".equals(path)) {
            if (!md5(p.get("appid") + key + p.get("timestamp")).equals(p.get("sign"))) {
                return fail(out, "sign error");
            }
            data.put("sj_channel", settings.getProperty("sj_channel")).put("channel_flag", settings.getProperty("channel_flag"));
        } else if ("/update/check".equals(path)) {
            if (!md5(p.get("appid") + p.get("pchannel") + p.get("timestamp")).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
                return fail(out, "sign error");
            }
            String version = settings.getProperty("app_version");
            String updateSwitch = settings.getProperty("update_switch");
            data.put("app_version", version).put("update_switch", updateSwitch)
                    .put("app_update_url", "http://127.0.0.1:" + http.getAddress().getPort() + settings.getProperty("apk_url"))
                    .put("vstr", version + "-" + updateSwitch);
        } else if ("/update/log".equals(path)) {
            if (!md5(p.get("appid") + p.get("pchannel") + p.get("timestamp")).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
                return fail(out, "sign error");
            }
            return out.put("state", 1).toString();
        } else if ("/game/Checkticket.php".equals(path)) {
            // Only tokens handed out by token() since this JVM started are known, because the maps
            // are static and reset leaves them alone. An unknown ticket gives an empty uid rather
            // than a failed state.
            String userId = tokenUsers.get(p.get("ticket_id"));
            return out.put("uid", userId == null ? "" : userId).toString();
        } else if ("/stat/pay".equals(path) || "/sj/analytics".equals(path)) {
            return out.put("state", 1).toString();
        } else if ("/kt/event".equals(path)) {
            return out.put("code", 0).toString();
        } else {
            return null;
        }
        return out.put("state", 1).put("data", data).toString();
    }

    private static String fail(JSONObject out, String msg) throws Exception {
        return out.put("state", 0).put("msg", msg).toString();
    }

    /** The channel user ("uid") of a sign-in result, or null when there is none. */
    private static String channelUser(String extension) {
        try {
            String uid = new JSONObject(extension).optString("uid");
            return uid.isEmpty() ? null : uid;
        } catch (Exception e) {
            return null;
        }
    }

    private static String userId(String user) {
        String id = userIds.get(user);
        if (id == null) {
            // IDs are issued in order and kept only in memory: the first user gets 100001, the
            // next 100002, and so on. reset does not clear them, but a new JVM starts again at
            // 100001.
            id = String.valueOf(100001 + userIds.size());
            userIds.put(user, id);
        }
        return id;
    }

    private static String token(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUsers.put(token, userId(user));
        return token;
    }

    /** md5 of the params but sign, sorted by key, as "k=v" joined by "#", followed by suffix. */
    private static String sortedSign(Map<String, String> p, String suffix) throws Exception {
        List<String> keys = new ArrayList<String>(p.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() == 0 ? "" : "#").append(k).append('=').append(p.get(k));
        }
        return md5(sb + suffix);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        sendBytes(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
