/*
 * Resolves a playable stream URL for a channel in two background HTTP steps. First an access token
 * and signature pair is fetched, then a playlist request built from that pair is parsed as M3U.
 * The chosen URL is passed to the listener on the UI thread. If any step fails, the result is null
 * rather than an exception.
 */
package com.evlania.twitch.task;

import android.os.AsyncTask;
import android.util.Pair;

import com.evlania.data.M3UParser;
import com.evlania.khala.BuildConfig;
import com.evlania.net.HttpClient;

import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HTTP_GET_twitch_video_url extends AsyncTask<String, Void, String> {
    private static final String TAG = "GET_twitch_video_url";

    private OnEventListener mEventListener;

    public interface OnEventListener {
        void onChangeChannel(String VideoURL);
    }

    public HTTP_GET_twitch_video_url(OnEventListener event) {
        mEventListener = event;
    }

    @Override
    protected String doInBackground(String... params) {
        String ChannelName = params[0];
        String VideoURL = null;
        // A null pair means the token request failed or returned an empty body, so the playlist
        // step is skipped entirely.
        Pair<String, String> AccessToken = HTTP_GET_twitch_access_token(ChannelName);
        if (AccessToken != null) {
            M3UParser.M3UHolder m3u = HTTP_GET_twitch_m3u(ChannelName, AccessToken);
            if (m3u != null && m3u.getSize() > 0) {
                int size = m3u.getSize();
                // The first entry is the fallback. For a playlist named medium, high, low, this
                // starts as entry 0 and is then replaced by entry 1.
                VideoURL = m3u.getUrl(0);
                // prefer the "high" quality stream when the playlist offers one
                for (int i = 0; i < size; i++) {
                    String name = m3u.getName(i);
                    if (name.equals("high"))
                        VideoURL = m3u.getUrl(i);
                }
            }
        }
        return VideoURL;
    }

    @Override
    protected void onPostExecute(String VideoURL) {
        super.onPostExecute(VideoURL);
        // The listener is called with null as well, so callers must treat null as "no stream
        // found".
        if (mEventListener != null)
            mEventListener.onChangeChannel(VideoURL);
    }

    /**
     * Returns (token, sig) from the JSON body, or null if the body is empty, a key is missing or
     * the request throws.
     */
    private Pair<String, String> HTTP_GET_twitch_access_token(String ChannelName) {
        Pair<String, String> Token = null;
        try {
            OkHttpClient client = HttpClient.getTwitchClient();
            //noinspection SpellCheckingInspection
            String url = String.format(BuildConfig.api_twitch_access_token, ChannelName);
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            String message = response.body().string();

            if ((message != null) && (!message.isEmpty())) {
                JSONObject json = new JSONObject(message);
                String token = json.getString("token");
                String sig = json.getString("sig");
                Token = new Pair<>(token, sig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Token;
    }

    private M3UParser.M3UHolder HTTP_GET_twitch_m3u(String ChannelName, Pair<String, String> Token) {
        M3UParser.M3UHolder m3u = null;
        try {
            OkHttpClient client = HttpClient.getPublic();
            //noinspection SpellCheckingInspection
            String url = String.format(
                    BuildConfig.api_twitch_playlist,
                    ChannelName,
                    URLEncoder.encode(Token.first, "UTF-8"),
                    Token.second);
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            String message = response.body().string();
            if ((message != null) && (!message.isEmpty())) {
                M3UParser parser = new M3UParser();
                m3u = parser.parseM3U(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m3u;
    }

}
