package com.evlania.twitch.data.loader;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.evlania.khala.data.KhalaDB;
import com.evlania.khala.net.TwitchService;
import com.evlania.twitch.data.orm.StreamORM;

/**
 * Loads the top live streams. The table is emptied on construction, so rows from an earlier run
 * never show before the refresh.
 */
public class TopLiveChannelLoader extends AsyncTaskLoader<Cursor> {

	@SuppressWarnings("unused")
	private static final String TAG = "TopLiveChannelLoader";

	private final BroadcastReceiver mObserver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_top_live_channels")) {
				onContentChanged();
			}
		}
	};

	private final LocalBroadcastManager mBroadMan;
	private final StreamORM mORM;
	private Cursor mData;
	/**
	 * This is set on the first delivery while started, so each loader instance sends at most one
	 * remote request.
	 */
	private boolean mRemoteRequestSent = false;

	public TopLiveChannelLoader(Context context) {
		super(context);

		// Clear the database
		{
			KhalaDB db = new KhalaDB(context);
			SQLiteDatabase sdb = db.getWritableDatabase();

			sdb.delete("twitch_top_live_stream", null, null);
			// The writable handle is closed after the delete. getReadableDatabase then opens a new
			// one for the ORM.
			sdb.close();
			mORM = new StreamORM(db.getReadableDatabase());
		}

		mBroadMan = LocalBroadcastManager.getInstance(context);
	}

	@Override
	public Cursor loadInBackground() {
		return mORM.getTopLiveStreams();
	}

	@Override
	public void deliverResult(Cursor data) {
		if (isReset()) {
			// An async query came in while the loader is stopped.  We don't need the result.
			if (data != null) {
				releaseResources(data);
			}

			return;
		}

		Cursor oldData = this.mData;
		this.mData = data;

		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the client.  The
			// superclass method does this for us.
			super.deliverResult(data);

			// Send a request to Twitch to update data once.  The resulting broadcast calls
			// onContentChanged() on this loader.
			if (!mRemoteRequestSent) {
				mRemoteRequestSent = true;
				Intent intent = new Intent("action_get_top_live_channels", null,
				                           getContext(), TwitchService.class);
				// Below Lollipop the service is started directly. From Lollipop on, the intent is
				// queued as work.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					getContext().startService(intent);
				} else {
					TwitchService.enqueueWork(getContext(), intent);
				}
			}
		}

		// onStartLoading can redeliver the same cursor, so a cursor is closed only when a
		// different one replaces it.
		if (oldData != null && oldData != data) {
			// Release the old Cursor if it exists.
			releaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {
		// If we currently have a result available, deliver it immediately.
		if (mData != null) {
			deliverResult(mData);
		}

		// Begin monitoring the underlying data source.
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_top_live_channels");
		// The receiver stays registered while the loader is stopped and is removed only in
		// onReset. A broadcast during a stop therefore forces a reload on the next start.
		mBroadMan.registerReceiver(mObserver, filter);

		if (takeContentChanged() || mData == null) {
			// When the observer detects a change, it calls onContentChanged() on the Loader,
			// which will cause the next call to takeContentChanged() to return true.  If this
			// is ever the case (or if the current data is null), we force a new load.
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Cancelling hands an in-flight load's cursor to onCanceled, which closes it.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		// Ensure the loader is stopped.
		onStopLoading();

		// Release the current data.
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}

		// Stop the receiver from observing for new intents.
		mBroadMan.unregisterReceiver(mObserver);
	}

	@Override
	public void onCanceled(Cursor cursor) {
		super.onCanceled(cursor);

		// Release the result of the canceled load.
		if (cursor != null) {
			releaseResources(cursor);
		}
	}

	private void releaseResources(Cursor data) {
		data.close();
	}
}
