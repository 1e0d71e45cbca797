/*
 * Binds stream cursor rows into RecyclerView items. For each row it looks up the stream's channel
 * through an ORM on a readable database to fill in the game, the mature flag and the channel
 * status used as the title. The database, the ORM and a Volley image loader with an in-memory
 * bitmap cache exist only between attaching to and detaching from a RecyclerView, so rows can be
 * bound only while attached. The holder's bind sets just the click handler, and onBindViewHolder
 * fills in every other view.
 */
package com.evlania.twitch.data.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.evlania.adapter.CursorRecyclerAdapter;
import com.evlania.khala.R;
import com.evlania.khala.data.KhalaDB;
import com.evlania.twitch.data.model.ChannelModel;
import com.evlania.twitch.data.model.StreamModel;
import com.evlania.twitch.data.orm.ChannelORM;

public class StreamAdapter extends CursorRecyclerAdapter<StreamAdapter.ViewHolder> {

	private final OnItemClickListener mListener;  // Defining a listener for itemView click.
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private SQLiteDatabase mDB;
	private ChannelORM mChannelORM;

	public StreamAdapter(OnItemClickListener listener) {
		super(null);

		mListener = listener;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView rv) {
		super.onAttachedToRecyclerView(rv);

		mRequestQueue = Volley.newRequestQueue(rv.getContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// Default LruCache sizing counts entries, so at most 50 bitmaps are kept, with the
			// least recently used dropped first.
			private final LruCache<String, Bitmap> mCache = new LruCache<>(50);

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}
		});
		// Closed again in onDetachedFromRecyclerView; each attach opens a new handle.
		mDB = new KhalaDB(rv.getContext()).getReadableDatabase();
		mChannelORM = new ChannelORM(mDB);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		mRequestQueue.stop();
		mDB.close();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.twitch_item_stream, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Get the data model based on position
		StreamModel stream = new StreamModel(getItem(position));
		// For a stream whose id_channel is 7 the clause is _id=7, which selects the channel row
		// with that _id.
		ChannelModel channel = mChannelORM.findWhere(String.format("%s=%s",
		                                                           "_id",
		                                                           stream.id_channel));

		// set item views based on your views and data model
		holder.bind(channel, mListener);

		holder.text_game.setText(channel.game);
		holder.text_viewers.setText(String.valueOf(stream.viewers));

		// INVISIBLE keeps the icon's space so text does not shift between rows.
		if (channel.mature) {
			holder.ic_mature.setVisibility(View.VISIBLE);
		} else {
			holder.ic_mature.setVisibility(View.INVISIBLE);
		}

		// The item title comes from the channel's status, not from the stream row.
		holder.title.setText(channel.status);

		/*
		 * preview_large
		 * Display an image placeholder.  Download and display the image when it is available.
		 */
		if (stream.preview_large == null || stream.preview_large.isEmpty()) {
			// With no preview URL the placeholder stays visible, and the network view is hidden
			// but keeps its space.
			holder.placeholder.setVisibility(View.VISIBLE);
			holder.network_image.setVisibility(View.INVISIBLE);
		} else {
			holder.placeholder.setVisibility(View.INVISIBLE);
			// Shown in place of the preview if the download fails.
			holder.network_image.setErrorImageResId(R.drawable.placeholder_screen);
			holder.network_image.setImageUrl(stream.preview_large, mImageLoader);
			holder.network_image.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Create an OnItemClickListener for handling click events for itemViews.
	 *
	 * Listener interface declared with a public scope so that it can be called by others.
	 */
	public interface OnItemClickListener {
		void onItemClick(ChannelModel channel);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView placeholder;
		public NetworkImageView network_image;
		public ImageView ic_mature;
		public TextView title;
		public TextView text_game;
		public TextView text_viewers;

		public ViewHolder(View itemView) {
			super(itemView);

			placeholder = itemView.findViewById(R.id.placeholder);
			network_image = itemView.findViewById(R.id.network_image);
			ic_mature = itemView.findViewById(R.id.ic_mature);
			title = itemView.findViewById(R.id.title);
			text_game = itemView.findViewById(R.id.game);
			text_viewers = itemView.findViewById(R.id.viewers);
		}

		/**
		 * Only wires the click; it is replaced on every bind, so a recycled view reports the
		 * channel of its current row.
		 */
		public void bind(final ChannelModel channel, final OnItemClickListener listener) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(channel);
				}
			});
		}
	}
}
