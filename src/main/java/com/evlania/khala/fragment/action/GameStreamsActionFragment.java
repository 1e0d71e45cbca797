/*
 * Lists the live streams for one game, passed in the "game" argument, in a list with
 * swipe-to-refresh. The rows come from a GameStreamLoader cursor registered in the activity's
 * LoaderManager. Scrolling to the end asks TwitchService for the next page, and a swipe restarts
 * the loader. Tapping a row opens a SendChannelDialog that carries the channel as JSON. One random
 * loader id is used to init, restart and destroy the loader.
 */
package com.evlania.khala.fragment.action;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlania.adapter.RecyclerLoadMoreListener;
import com.evlania.khala.R;
import com.evlania.khala.fragment.action.base.KhalaActionFragment;
import com.evlania.khala.fragment.main.SendChannelDialog;
import com.evlania.khala.net.TwitchService;
import com.evlania.twitch.data.adapter.StreamAdapter;
import com.evlania.twitch.data.loader.GameStreamLoader;
import com.evlania.twitch.data.model.ChannelModel;

import java.util.Random;

import org.json.JSONException;

public class GameStreamsActionFragment extends KhalaActionFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Random id, drawn again in onCreateView, which makes a clash with other loader ids in the
     * shared activity manager unlikely.
     */
    private int LOADER_ID = new Random().nextInt();

    private StreamAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public GameStreamsActionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitch_dialog_game_streams, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.OnScrollListener scrollListener = new RecyclerLoadMoreListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int next_page) {
                // enqueue service
                Intent serviceIntent = new Intent("action_get_game_streams",
                        null,
                        getActivity(),
                        TwitchService.class);
                // The offset is the page index times the page size; for example, next_page 2 gives
                // an offset of 2 × PAGE_SIZE_GAME_STREAMS.
                serviceIntent.putExtra("offset", next_page * TwitchService.PAGE_SIZE_GAME_STREAMS);
                serviceIntent.putExtra("game", getArguments().getString("game"));

                // From Lollipop on, the work is queued through enqueueWork; older versions start
                // the service directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    TwitchService.enqueueWork(getActivity(), serviceIntent);
                else
                    getActivity().startService(serviceIntent);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // A fresh id for each view, so initLoader below creates a new loader instead of reusing
        // one left by an earlier view.
        LOADER_ID = new Random().nextInt();
        mAdapter = new StreamAdapter(new StreamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChannelModel model) {
                try {
                    FragmentManager fm = getFragmentManager();
                    SendChannelDialog sendChannelDialog = new SendChannelDialog();

                    Bundle args = new Bundle();
                    // The channel is sent as a JSON string; if serializing fails, the stack trace
                    // is printed and no dialog is shown.
                    args.putString("twitch_channel", model.getJSONObject().toString());
                    sendChannelDialog.setArguments(args);
                    // The channel URL is used as the dialog's fragment tag.
                    sendChannelDialog.show(fm, model.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The fragment's arguments go to onCreateLoader, which reads "game" from them; forceLoad
        // starts the first load right away.
        getActivity().getLoaderManager().initLoader(LOADER_ID, getArguments(), this).forceLoad();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader lives in the activity's LoaderManager, so it goes with this view.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        // Only this instance's current id gets a loader; any other id returns null.
        if (id == LOADER_ID)
            loader = new GameStreamLoader(getActivity(), args.getString("game"));

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Stops the refresh spinner once new data arrives after a swipe.
        if (mSwipeRefreshLayout != null &&
                mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor so the list no longer uses data from the reset loader.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onRefresh() {
        // Drops the current loader for this id and has onCreateLoader build a new GameStreamLoader
        // with the same arguments; the spinner stops in onLoadFinished.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }
}
