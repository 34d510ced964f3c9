package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server (not rebuilt here): an HTTPS server on localhost that answers the
 * SDK's token and session calls from what it is sent, answers 401 to any other path without a
 * valid player_session_id cookie, and keeps any other path's JSON by path (POST, PUT and PATCH
 * store the body and answer it, GET answers what is stored or {}, DELETE removes it).
 * start() points the SDK's settings (sakasho.server.N, sakasho.web.N) at it; its key comes from
 * the keystore named by the system property sakasho.server.keystore.
 */
public final class GameServer {

    private static final class Player {
        final int id;
        final String gameId;
        final String token;

        Player(int id, String gameId) {
            this.id = id;
            this.gameId = gameId;
            this.token = UUID.randomUUID().toString();
        }
    }

    private final HttpsServer server;
    private final AtomicInteger lastPlayerId = new AtomicInteger(1000);
    private final Map<String, Player> playersByToken = new ConcurrentHashMap<String, Player>();
    private final Map<String, Player> playersByKey = new ConcurrentHashMap<String, Player>();
    private final Map<String, Player> sessions = new ConcurrentHashMap<String, Player>();
    private final Map<String, String> credentials = new ConcurrentHashMap<String, String>();
    private final Map<String, String> store = new ConcurrentHashMap<String, String>();
    private final Map<String, Player> linkedAccounts = new ConcurrentHashMap<String, Player>();

    private GameServer() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("sakasho.server.keystore"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start() throws Exception {
        GameServer s = new GameServer();
        String base = "https://localhost:" + s.server.getAddress().getPort();
        for (int mode : new int[] { 0, 1 }) {
            System.setProperty("sakasho.server." + mode, base);
            System.setProperty("sakasho.web." + mode, base + "/web");
        }
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends every session, as a server-side expiry does; the next call gets 401. */
    public void expireSessions() {
        sessions.clear();
    }

    /** The method (after any X-HTTP-Method-Override) and URI of the last request. */
    public volatile String lastRequest;

    /** What the last request to a stored path left there, or null. */
    public String stored(String path) {
        return store.get(path);
    }

    /** Sets what a path holds, as the game's operators do (log settings, information, ...). */
    public void store(String path, String json) {
        store.put(path, json);
    }

    /** While set, a temporary token is refused with token_error / game_token_required. */
    public volatile boolean requireGameToken;

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = ex.getRequestURI().getPath();
            lastRequest = method + " " + ex.getRequestURI();
            String body = read(ex.getRequestBody());
            Player player = sessions.get(cookie(ex, "player_session_id"));
            String gameId = ex.getRequestHeaders().getFirst("X-Sakasho-Gameid");
            if (path.equals("/v1/token/player")) {
                Player p = new Player(lastPlayerId.incrementAndGet(), gameId);
                playersByToken.put(p.token, p);
                reply(ex, 200, token(p));
            } else if (path.equals("/v1/token/passphrase") || path.equals("/v1/token/facebook")) {
                JSONObject req = new JSONObject(body);
                String key = path.endsWith("passphrase") ? "passphrase:" + req.getString("passphrase")
                        : "facebook:" + req.getString("access_token");
                Player p = playersByKey.get(key);
                if (p == null && key.startsWith("facebook:")) {
                    p = new Player(lastPlayerId.incrementAndGet(), gameId);
                    playersByToken.put(p.token, p);
                    playersByKey.put(key, p);
                }
                if (p == null) {
                    reply(ex, 400, error("bad_request", new JSONObject().put("message", "player_not_found")));
                } else {
                    reply(ex, 200, token(p));
                }
            } else if (path.equals("/v2/token/session")) {
                JSONArray tokens = new JSONObject(body).getJSONArray("player_tokens");
                Player p = null;
                for (int i = 0; i < tokens.length() && p == null; i++) {
                    p = playersByToken.get(tokens.getJSONObject(i).getString("player_token"));
                }
                if (p == null) {
                    reply(ex, 400, error("bad_request", new JSONObject().put("message", "player_not_found")));
                } else {
                    startSession(ex, p);
                    reply(ex, 200, new JSONObject().put("player_id", p.id).put("active_game_id", p.gameId)
                            .put("player_account_status", 1)
                            .put("setting", new JSONObject().put("android_gms_sender_id", "sender-" + p.gameId)));
                }
            } else if (path.equals("/v1/status")) {
                if (player == null) {
                    reply(ex, 400, error("bad_request", new JSONObject().put("message", "player_not_found")));
                } else {
                    reply(ex, 200, new JSONObject().put("is_created", 1).put("player_id", player.id));
                }
            } else if (path.equals("/v1/session/temporary_credential")) {
                String credential = UUID.randomUUID().toString();
                String requestSession = UUID.randomUUID().toString();
                credentials.put(credential, requestSession);
                reply(ex, 200, new JSONObject().put("temporary_credential", credential)
                        .put("request_token_session_id", requestSession));
            } else if (path.equals("/v1/session/session")) {
                JSONObject req = new JSONObject(body);
                String credential = req.getString("temporary_credential");
                if (!req.getString("request_token_session_id").equals(credentials.remove(credential))
                        || !req.getString("oauth_verifier").equals("verified:" + credential)) {
                    reply(ex, 401, error("unauthorized", null));
                    return;
                }
                Player p = new Player(lastPlayerId.incrementAndGet(), gameId);
                startSession(ex, p);
                reply(ex, 200, new JSONObject().put("player_id", p.id));
            } else if (path.matches("/v1/(line|twitter|facebook)/token")) {
                Player p = linkedAccounts.get(path.split("/")[2]);
                if (p == null) {
                    reply(ex, 400, error("bad_request", new JSONObject().put("message", "player_not_found")));
                } else {
                    reply(ex, 200, token(p));
                }
            } else if (player == null) {
                reply(ex, 401, error("unauthorized", null));
            } else if (path.matches("/v1/(line|twitter|facebook)/linkage.*")) {
                // The provider's sign-in page is not served: linking takes the page as visited.
                String provider = path.split("/")[2];
                if (path.endsWith("/authorize_url")) {
                    reply(ex, 200, new JSONObject().put("authorize_url", "https://localhost:"
                            + server.getAddress().getPort() + "/oauth/" + provider + "?state=" + player.id));
                    return;
                }
                JSONObject reply = new JSONObject();
                if (method.equals("PUT")) {
                    linkedAccounts.put(provider, player);
                    reply = new JSONObject(body);
                } else if (method.equals("DELETE")) {
                    linkedAccounts.remove(provider, player);
                }
                reply(ex, 200, reply.put("is_linked", linkedAccounts.get(provider) == player ? 1 : 0));
            } else if (path.equals("/v1/sss_token/temporary_token") && requireGameToken) {
                reply(ex, 400, error("token_error", new JSONObject().put("message", "game_token_required")));
            } else if (path.startsWith("/v1/sss_token/")) {
                String name = path.endsWith("game_temporary_token") ? "game_temporary_token" : "sss_temporary_token";
                reply(ex, 200, new JSONObject().put(name, "tmp" + player.id + "-" + UUID.randomUUID()));
            } else if (path.equals("/v2/passphrase")) {
                String passphrase = "pp" + player.id + UUID.randomUUID().toString().substring(0, 8);
                playersByKey.put("passphrase:" + passphrase, player);
                reply(ex, 200, new JSONObject().put("passphrase", passphrase));
            } else if (method.equals("GET")) {
                String stored = store.get(path);
                ex.getResponseHeaders().add("Cache-Control", "max-age=60");
                reply(ex, 200, stored != null ? new JSONObject(stored) : new JSONObject());
            } else if (method.equals("DELETE")) {
                store.remove(path);
                reply(ex, 200, new JSONObject());
            } else {
                JSONObject stored = new JSONObject(body.isEmpty() ? "{}" : body);
                store.put(path, stored.toString());
                reply(ex, 200, stored);
            }
        } catch (JSONException e) {
            reply(ex, 400, error("invalid_argument", null));
        }
    }

    private void startSession(HttpExchange ex, Player p) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, p);
        ex.getResponseHeaders().add("Set-Cookie", "player_session_id=" + sessionId + "; Path=/");
    }

    private static JSONObject token(Player p) throws JSONException {
        return new JSONObject().put("player_token", p.token).put("active_game_id", p.gameId);
    }

    private static JSONObject error(String code, JSONObject detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", code);
            if (detail != null) {
                json.put("error_detail", detail);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
