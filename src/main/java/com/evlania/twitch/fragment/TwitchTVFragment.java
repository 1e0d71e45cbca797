/*
 * Plays a Twitch channel's video in a VideoView. Each onStart reads the "name" argument and runs
 * HTTP_GET_twitch_video_url, whose callback starts playback once a URL arrives, and onStop stops
 * playback if it is running. When a video completes, a StatusModel for this installation is saved
 * through StatusORM and a local "action_change_channel" broadcast is sent. The fragment is a
 * framework Fragment, not the support one used by the list screens.
 */
package com.evlania.twitch.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evlania.data.Installation;
import com.evlania.khala.data.model.StatusModel;
import com.evlania.khala.data.orm.StatusORM;
import com.evlania.khala.lib.R;
import com.evlania.khalai.data.KhalaiDB;
import com.evlania.twitch.task.HTTP_GET_twitch_video_url;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TwitchTVFragment extends Fragment {

    private static final String TAG = TwitchTVFragment.class.getSimpleName();

    private View mRootView;
    private VideoView mVideoView;

    public TwitchTVFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated when there is no saved state or no view yet; otherwise the view
        // kept in mRootView is returned again.
        if(savedInstanceState == null || mRootView == null) init(inflater, container);
        return mRootView;
    }

    private void init(LayoutInflater inflater, ViewGroup container){
        mRootView = inflater.inflate(R.layout.fragment_tv_twitch, container, false);
        mVideoView = mRootView.findViewById(R.id.video_view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The arguments must hold "name"; getArguments() is dereferenced without a check, so the
        // fragment needs arguments. Each start triggers a fresh URL lookup.
        onStartTwitchChannel(getArguments().getString("name"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped only if it is running, so a view that never started needs nothing.
        if(mVideoView != null && mVideoView.isPlaying())
            mVideoView.stopPlayback();
    }

    private void onStartTwitchChannel(String twitchChannel){
        HTTP_GET_twitch_video_url httpTask = new HTTP_GET_twitch_video_url(new HTTP_GET_twitch_video_url.OnEventListener() {
            @Override
            public void onChangeChannel(String videoURL) {
                // The URL arrives asynchronously, and nothing plays if the view was never created
                // or no URL was found.
                if(mVideoView != null && videoURL != null){
                    startVideo(videoURL);
                }
            }
        });
        // The lookup starts with the channel name; playback follows only through the
        // onChangeChannel callback.
        httpTask.execute(twitchChannel);
    }

    private void startVideo(String videoURL){
        // Each call attaches a new MediaController bound to the current activity.
        MediaController mediaController = new MediaController(getActivity());
        mVideoView.setMediaController(mediaController);

        // From Lollipop up the header-taking setVideoURI is used to declare the URL an HLS
        // playlist; older versions pass the URI alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-mpegurl");
            mVideoView.setVideoURI(Uri.parse(videoURL), headers);
        }
        else {
            mVideoView.setVideoURI(Uri.parse(videoURL));
        }

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("MediaPlayer", String.format(Locale.US, "Error: %s, %s", what, extra));
                // Returning false lets VideoView carry on with its default error handling after
                // the error is logged.
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Scale-to-fit-with-cropping fills the view while keeping the aspect ratio,
                // cutting off edges, and playback starts as soon as the player is prepared.
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mp.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // when done save the State
                StatusModel statusModel = new StatusModel(Installation.getUUID(getActivity()));

                KhalaiDB db = null;
                SQLiteDatabase database = null;
                try{
                    db = new KhalaiDB(getActivity());
                    database = db.getWritableDatabase();
                    StatusORM statusORM = new StatusORM(database);
                    // Saving through StatusORM writes the status into the writable database opened
                    // just above.
                    statusORM.save(statusModel);
                    database.close();
                }
                finally {
                    // The finally block closes the database even when saving throws; it stays null
                    // if opening failed.
                    if(database != null){
                        database.close();
                    }
                }

                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
                // LocalBroadcastManager delivers this only inside the app's own process, to
                // receivers registered for "action_change_channel".
                broadcaster.sendBroadcast(new Intent("action_change_channel"));
            }
        });
    }

}
