/*
 * STAND-IN for the Twitch API, which cannot be reached here: a small HTTP server on this machine
 * that answers the calls TwitchService and HTTP_GET_twitch_video_url make, from a data file
 * (stubs/twitch-data.json, or the file the system property twitch.data names). It pages by
 * limit/offset, filters streams by game and live state, orders by viewers, counts top games from
 * the live streams, issues a signed access token and refuses a playlist request whose token or
 * signature does not match, and builds the playlist from the channel's qualities. Without a
 * Client-ID header the API answers 400. It listens where BuildConfig.api_twitch points.
 */
package com.evlania.stubs;

import com.evlania.khala.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitchApiStub {

    private static final Pattern ACCESS_TOKEN = Pattern.compile("/api/channels/([^/]+)/access_token/?");
    private static final Pattern PLAYLIST = Pattern.compile("/api/channel/hls/([^/]+)\\.m3u8");

    private static TwitchApiStub sRunning;

    private final JSONObject mData;
    private final String mBase;
    private final byte[] mSecret = new byte[32];
    private final HttpServer mServer;

    /**
     * Starts the stand-in once for this process, where BuildConfig.api_twitch points.
     */
    public static synchronized TwitchApiStub start() throws IOException, JSONException {
        if (sRunning == null) {
            String file = System.getProperty("twitch.data", "stubs/twitch-data.json");
            sRunning = new TwitchApiStub(URI.create(BuildConfig.api_twitch), file);
        }
        return sRunning;
    }

    private TwitchApiStub(URI api, String dataFile) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mBase = api.getScheme() + "://" + api.getHost() + ":" + api.getPort();
        new SecureRandom().nextBytes(mSecret);
        mServer = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher token = ACCESS_TOKEN.matcher(path);
        Matcher playlist = PLAYLIST.matcher(path);
        try {
            if (playlist.matches()) {
                body = playlist(playlist.group(1), query.get("token"), query.get("sig"));
            } else if (exchange.getRequestHeaders().getFirst("Client-ID") == null) {
                status = 400;
                body = error(400, "No client id specified");
            } else if (token.matches()) {
                body = accessToken(token.group(1));
            } else if (path.equals("/kraken/streams/featured")) {
                body = new JSONObject().put("featured", page(featured(), query)).toString();
            } else if (path.equals("/kraken/games/top")) {
                JSONArray top = topGames();
                body = new JSONObject().put("_total", top.length()).put("top", page(top, query)).toString();
            } else if (path.equals("/kraken/streams")) {
                JSONArray streams = streams(query.get("game"));
                body = new JSONObject().put("_total", streams.length()).put("streams", page(streams, query)).toString();
            } else {
                throw new StubError(404, "Not Found");
            }
        } catch (StubError e) {
            status = e.status;
            body = error(e.status, e.getMessage());
        } catch (JSONException | GeneralSecurityException e) {
            status = 500;
            body = error(500, e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                playlist.matches() && status == 200 ? "application/vnd.apple.mpegurl" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Live streams, most viewers first, of one game or of all. */
    private JSONArray streams(String game) throws JSONException {
        List<JSONObject> live = new ArrayList<>();
        JSONArray channels = mData.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.getBoolean("live") && (game == null || game.equals(channel.getString("game")))) {
                live.add(channel);
            }
        }
        live.sort((a, b) -> Long.compare(b.optLong("viewers"), a.optLong("viewers")));
        JSONArray streams = new JSONArray();
        for (JSONObject channel : live) {
            streams.put(stream(channel));
        }
        return streams;
    }

    /** The featured entries whose channel is live, each with its stream. */
    private JSONArray featured() throws JSONException {
        JSONArray featured = new JSONArray();
        JSONArray entries = mData.getJSONArray("featured");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject channel = channel(entry.getString("channel"));
            if (channel != null && channel.getBoolean("live")) {
                featured.put(new JSONObject()
                        .put("image", entry.getBoolean("image") ? image("featured", channel.getString("name"), "") : JSONObject.NULL)
                        .put("text", entry.getString("text"))
                        .put("title", entry.getString("title"))
                        .put("sponsored", entry.getBoolean("sponsored"))
                        .put("scheduled", entry.getBoolean("scheduled"))
                        .put("stream", stream(channel)));
            }
        }
        return featured;
    }

    /** Games by the viewers of their live streams, most first, with their channel counts. */
    private JSONArray topGames() throws JSONException {
        Map<String, long[]> counts = new LinkedHashMap<>();
        JSONArray streams = streams(null);
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            long[] count = counts.computeIfAbsent(stream.getString("game"), g -> new long[2]);
            count[0] += stream.getLong("viewers");
            count[1]++;
        }
        List<Map.Entry<String, long[]>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
        Map<String, JSONObject> games = new HashMap<>();
        JSONArray all = mData.getJSONArray("games");
        for (int i = 0; i < all.length(); i++) {
            games.put(all.getJSONObject(i).getString("name"), all.getJSONObject(i));
        }
        JSONArray top = new JSONArray();
        for (Map.Entry<String, long[]> entry : ranked) {
            JSONObject data = games.get(entry.getKey());
            JSONObject game = new JSONObject().put("_id", data.getLong("_id")).put("name", data.getString("name"));
            if (data.getBoolean("box")) {
                game.put("box", sizes("box", String.valueOf(data.getLong("_id"))));
            }
            top.put(new JSONObject().put("viewers", entry.getValue()[0]).put("channels", entry.getValue()[1]).put("game", game));
        }
        return top;
    }

    private JSONObject stream(JSONObject channel) throws JSONException {
        String name = channel.getString("name");
        // Every stream here gets 30 fps, 720 lines, no delay, English, not a partner, and null
        // logo, banners, views and followers. Its _id is its channel's times 1000, and its
        // created_at is the channel's updated_at. Twitch reports each stream's and channel's own
        // values, and gives the time the broadcast began as created_at.
        JSONObject stream = new JSONObject()
                .put("_id", channel.getLong("_id") * 1000)
                .put("game", channel.getString("game"))
                .put("viewers", channel.getLong("viewers"))
                .put("average_fps", 30.0)
                .put("delay", 0)
                .put("video_height", 720)
                .put("is_playlist", false)
                .put("created_at", channel.getString("updated_at"))
                .put("channel", new JSONObject()
                        .put("_id", channel.getLong("_id"))
                        .put("name", name)
                        .put("display_name", channel.getString("display_name"))
                        .put("game", channel.getString("game"))
                        .put("status", channel.getString("status"))
                        .put("mature", channel.getBoolean("mature"))
                        .put("broadcaster_language", "en")
                        .put("language", "en")
                        .put("created_at", channel.getString("created_at"))
                        .put("updated_at", channel.getString("updated_at"))
                        .put("delay", JSONObject.NULL)
                        .put("logo", JSONObject.NULL)
                        .put("banner", JSONObject.NULL)
                        .put("video_banner", JSONObject.NULL)
                        .put("background", JSONObject.NULL)
                        .put("profile_banner", JSONObject.NULL)
                        .put("profile_banner_background_color", JSONObject.NULL)
                        .put("partner", false)
                        .put("url", "https://www.twitch.tv/" + name)
                        .put("views", JSONObject.NULL)
                        .put("followers", JSONObject.NULL));
        if (channel.getBoolean("preview")) {
            stream.put("preview", sizes("previews", name));
        }
        return stream;
    }

    private JSONObject sizes(String kind, String name) throws JSONException {
        return new JSONObject()
                .put("small", image(kind, name, "-80x45"))
                .put("medium", image(kind, name, "-320x180"))
                .put("large", image(kind, name, "-640x360"))
                .put("template", image(kind, name, "-{width}x{height}"));
    }

    /** Image addresses on this server; it serves no images, so the app shows its placeholder. */
    private String image(String kind, String name, String size) {
        return mBase + "/" + kind + "/" + name + size + ".jpg";
    }

    private String accessToken(String name) throws JSONException, GeneralSecurityException, StubError {
        if (channel(name) == null) {
            throw new StubError(404, "Channel '" + name + "' does not exist");
        }
        // expires is written into the token but playlist() never reads it, so a token issued here
        // keeps working for the server's whole life, unlike Twitch's tokens, which stop working
        // once they expire.
        String token = new JSONObject().put("channel", name)
                .put("expires", System.currentTimeMillis() / 1000 + 3600).toString();
        return new JSONObject().put("token", token).put("sig", sign(token)).toString();
    }

    private String playlist(String name, String token, String sig)
            throws JSONException, GeneralSecurityException, StubError {
        if (token == null || sig == null
                || !MessageDigest.isEqual(sign(token).getBytes(), sig.getBytes())
                || !name.equals(new JSONObject(token).optString("channel"))) {
            throw new StubError(403, "Invalid token or signature");
        }
        JSONObject channel = channel(name);
        if (channel == null || !channel.getBoolean("live")) {
            throw new StubError(404, "Channel '" + name + "' is offline");
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        JSONArray qualities = channel.getJSONArray("qualities");
        for (int i = 0; i < qualities.length(); i++) {
            String quality = qualities.getString(i);
            // BANDWIDTH is made up from the variant's place in the list, first highest: three
            // qualities give 3000000, 2000000 and 1000000. No RESOLUTION or CODECS is written,
            // though Twitch's playlists carry both.
            m3u.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append((qualities.length() - i) * 1000000)
                    .append(",VIDEO=\"").append(quality).append("\"\n")
                    .append(mBase).append("/hls/").append(name).append('/').append(quality).append(".m3u8\n");
        }
        return m3u.toString();
    }

    private String sign(String token) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(mSecret, "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(token.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private JSONObject channel(String name) throws JSONException {
        JSONArray channels = mData.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("name").equals(name)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray page(JSONArray all, Map<String, String> query) throws JSONException {
        // limit has no upper bound here, while Twitch's API caps it at 100.
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(all.length(), offset + limit); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String error(int status, String message) {
        return "{\"error\":\"" + (status == 400 ? "Bad Request" : "Error") + "\",\"status\":" + status
                + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    private static class StubError extends Exception {
        final int status;

        StubError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
