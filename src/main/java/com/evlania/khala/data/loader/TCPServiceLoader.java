/*
 * Runs the tcp_service query on a background thread and holds the latest cursor. Every cursor it
 * replaces, drops or cancels gets closed. While started, it listens on the LocalBroadcastManager.
 * Each broadcast marks the content as changed, which reloads at once while started and on the next
 * start otherwise.
 */
package com.evlania.khala.data.loader;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.evlania.khala.data.KhalaDB;
import com.evlania.khala.data.orm.TCPServiceORM;
import com.evlania.khala.net.KhalaiService;

/**
 * Loads every TV in tcp_service, by name. KhalaiService's "update_service_info" broadcast
 * triggers a reload.
 */
public class TCPServiceLoader extends AsyncTaskLoader<Cursor> {

	private final BroadcastReceiver mObserver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onContentChanged();
		}
	};

	private final LocalBroadcastManager mBroadMan;
	private Cursor mData;

	public TCPServiceLoader(Context context) {
		super(context);

		mBroadMan = LocalBroadcastManager.getInstance(context);
	}

	@Override
	public Cursor loadInBackground() {
		KhalaDB db = new KhalaDB(getContext());
		// The where text carries the ordering, as ORM allows, and "1=1" selects every row.
		return new TCPServiceORM(db.getReadableDatabase()).getCursorAll("1=1 ORDER BY name asc");
	}

	@Override
	public void deliverResult(Cursor data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}

		Cursor oldData = mData;
		mData = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

		// The old cursor is closed only after the new one is delivered, so the consumer never
		// holds a closed cursor. The identity check keeps a redelivered cursor open.
		if (oldData != null && oldData != data) {
			oldData.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}

		mBroadMan.registerReceiver(mObserver, new IntentFilter(KhalaiService.UPDATE_SERVICE_INFO));

		// takeContentChanged reports a broadcast that arrived while the loader was stopped.
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();

		if (mData != null) {
			mData.close();
			mData = null;
		}

		mBroadMan.unregisterReceiver(mObserver);
	}

	@Override
	public void onCanceled(Cursor cursor) {
		super.onCanceled(cursor);

		// A cancelled load's cursor was never delivered, so nothing else will close it.
		if (cursor != null) {
			cursor.close();
		}
	}
}
