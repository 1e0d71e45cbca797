/*
 * Turns each row of the cursor held by CursorRecyclerAdapter into a GameModel when it is bound,
 * and fills a reused cell from it. Box art is fetched through a Volley ImageLoader. The request
 * queue and its bitmap cache are built when the adapter is attached to a RecyclerView, so binding
 * needs an attached adapter. Clicks report the bound game to the listener given at construction.
 */
package com.evlania.twitch.data.adapter;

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
import com.evlania.twitch.data.model.GameModel;

/**
 * Binds top-game rows from the cursor as grid cells: box art, name and viewers.
 */
public class GameAdapter extends CursorRecyclerAdapter<GameAdapter.ViewHolder> {

	private final OnItemClickListener mListener;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public GameAdapter(OnItemClickListener listener) {
		// Starts with no cursor, so there are no rows until the base adapter is given one.
		super(null);

		mListener = listener;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView rv) {
		super.onAttachedToRecyclerView(rv);

		// The queue and image cache exist only between attach and detach.
		mRequestQueue = Volley.newRequestQueue(rv.getContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries here, since sizeOf is not overridden. It holds up to 50
			// bitmaps keyed by URL, whatever their size.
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
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// Stopping halts pending requests. The loader and cache stay until the next attach
		// replaces them.
		mRequestQueue.stop();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.twitch_item_game, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// A new model is read from the row at this position on every bind.
		GameModel game = new GameModel(getItem(position));

		holder.bind(game, mListener);

		holder.title.setText(game._name);
		holder.text_viewers.setText(String.valueOf(game.viewers));

		// Box art when the game has one; the placeholder shows until it arrives, and if it fails.
		if (game.box_medium == null || game.box_medium.isEmpty()) {
			// Both views get a visibility in each branch, because cells are reused and would
			// otherwise keep the previous game's state. INVISIBLE keeps the cell's size.
			holder.placeholder.setVisibility(View.VISIBLE);
			holder.network_image.setVisibility(View.INVISIBLE);
		} else {
			holder.placeholder.setVisibility(View.INVISIBLE);
			holder.network_image.setDefaultImageResId(R.drawable.placeholder_box_art);
			holder.network_image.setErrorImageResId(R.drawable.placeholder_box_art);
			holder.network_image.setImageUrl(game.box_medium, mImageLoader);
			holder.network_image.setVisibility(View.VISIBLE);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(GameModel game);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView placeholder;
		public NetworkImageView network_image;
		public TextView title;
		public TextView text_viewers;

		public ViewHolder(View itemView) {
			super(itemView);

			placeholder = itemView.findViewById(R.id.placeholder);
			network_image = itemView.findViewById(R.id.network_image);
			title = itemView.findViewById(R.id.title);
			text_viewers = itemView.findViewById(R.id.viewers);
		}

		public void bind(final GameModel game, final OnItemClickListener listener) {
			// The click listener is replaced on each bind, so a reused cell reports the game it
			// shows now.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(game);
				}
			});
		}
	}
}
