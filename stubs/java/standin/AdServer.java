package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server (not rebuilt here): HTTP on localhost. POST /jsonrpc answers the ad
 * SDK's JSON-RPC calls (app.fireInstall, app.fireCustomEvent, promotion.get, promotion.fireClick)
 * from their parameters, after checking the call's OAuth 1 signature against the app's consumer
 * secret; GET /offerwall is the offerwall page for the query's tracking id; any other POST is an
 * analytics or billing event, kept in order. start() points the SDK's
 * setting ad.base_url at it.
 */
public final class AdServer {
    private final HttpServer server;
    private final String secret;

    /** What reached the server: each JSON-RPC call as {"method","params"}, each event as posted. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    private AdServer() throws IOException {
        Properties settings = new Properties();
        InputStream in = AdServer.class.getResourceAsStream("/ralnevan_ad.properties");
        settings.load(in);
        in.close();
        secret = System.getProperty("ad.consumer_secret", settings.getProperty("ad.consumer_secret"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start() throws IOException {
        AdServer s = new AdServer();
        System.setProperty("ad.base_url", s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestURI().getPath().equals("/offerwall")) {
                String query = ex.getRequestURI().getQuery();
                byte[] page = ("<html><body><h1>Offers</h1><p>" + query + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                ex.close();
                return;
            }
            JSONObject body = new JSONObject(GameServer.read(ex.getRequestBody()));
            if (!ex.getRequestURI().getPath().equals("/jsonrpc")) {
                received.add(body);
                GameServer.reply(ex, 200, new JSONObject());
                return;
            }
            String method = body.getString("method");
            JSONObject params = body.getJSONObject("params");
            received.add(new JSONObject().put("method", method).put("params", params));
            JSONObject rpc = new JSONObject().put("jsonrpc", "2.0").put("id", body.get("id"));
            if (!signedWithAppSecret(ex)) {
                GameServer.reply(ex, 401, rpc.put("error", new JSONObject().put("code", -32000).put("message", "bad signature")));
            } else if (method.equals("app.fireInstall")) {
                boolean first = params.getBoolean("isFirstLaunch");
                GameServer.reply(ex, 200, rpc.put("result", new JSONObject()
                        .put("trackingUrl", baseUrl() + "/track?duid=" + params.getString("duid") + "&first=" + first)
                        .put("isLaunchBrowser", first)));
            } else if (method.equals("app.fireCustomEvent")) {
                GameServer.reply(ex, 200, rpc.put("result", new JSONObject().put("eventId", params.getString("eventId"))));
            } else if (method.equals("promotion.get")) {
                JSONArray frames = params.getJSONArray("frameId");
                JSONArray entries = new JSONArray();
                for (int i = 0; i < frames.length() && i < params.getInt("count"); i++) {
                    int index = params.getInt("startIndex") + i;
                    entries.put(new JSONObject().put("id", "ad" + index).put("campaignId", "c" + frames.getInt(i))
                            .put("description", "Ad " + index + " for frame " + frames.getInt(i))
                            .put("iconUrl", baseUrl() + "/icon/" + index + ".png")
                            .put("iconSize", new JSONObject().put("width", 57).put("height", 57))
                            .put("index", index).put("title", "Ad " + index));
                }
                GameServer.reply(ex, 200, rpc.put("result", new JSONObject().put("entry", entries)));
            } else if (method.equals("promotion.fireClick")) {
                GameServer.reply(ex, 200, rpc.put("result", new JSONObject()
                        .put("url", baseUrl() + "/click?ad=" + params.getString("adId"))));
            } else {
                GameServer.reply(ex, 200, rpc.put("error", new JSONObject().put("code", -32601).put("message", "no method " + method)));
            }
        } catch (JSONException e) {
            GameServer.reply(ex, 400, new JSONObject());
        }
    }

    /** Recomputes the HMAC-SHA1 signature over the method, the URL and the header's parameters. */
    private boolean signedWithAppSecret(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return false;
        }
        String signature = null;
        List<String> params = new ArrayList<String>();
        Matcher m = Pattern.compile("([\\w]+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            if (m.group(1).equals("oauth_signature")) {
                signature = URLDecoder.decode(m.group(2), "UTF-8");
            } else {
                params.add(m.group(1) + "=" + m.group(2));
            }
        }
        Collections.sort(params);
        String base = "POST&" + encode(baseUrl() + "/jsonrpc") + "&" + encode(String.join("&", params));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(secret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
