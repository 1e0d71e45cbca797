/*
 * Shows service entries from a cursor in a RecyclerView. The adapter starts with no cursor. Each
 * bind moves the cursor to the row, wraps it in a TCPServiceModel and passes it to the ViewHolder
 * together with the adapter's click listener. When the adapter is built with isMatureContent true,
 * rows whose model has allow_mature false are tinted grey, show a mature-content label, and are
 * disabled and unclickable. Every other row gets the primary tint and stays clickable.
 */
package com.evlania.khala.adapter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlania.adapter.CursorRecyclerAdapter;
import com.evlania.khala.R;
import com.evlania.khala.data.model.TCPServiceModel;

public class TCPServiceAdapter extends CursorRecyclerAdapter<TCPServiceAdapter.ViewHolder> {

    /**
     * This is an inner class rather than a static one, so bind can read the adapter's
     * isMatureContent flag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View item_status;
        public TextView txtName;
        public TextView txtMatureContent;
        public ImageView imgIcon;

        public ViewHolder (View itemView) {
            super(itemView);

            item_status = itemView.findViewById (R.id.item_status);
            imgIcon = itemView.findViewById (R.id.item_status_icon);
            txtName = itemView.findViewById (R.id.item_status_title);
            txtMatureContent = itemView.findViewById (R.id.text_mature_content);
        }

        public void bind (final TCPServiceModel model, final OnItemClickListener listener) {

            // The listener is set again on every bind so that a recycled view reports the model of
            // its current row, not the row it showed before.
            itemView.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    listener.onItemClick (model);
                }
            });

            // The name is parsed as HTML and flattened to plain text, so entities and tags in it
            // are not shown raw.
            txtName.setText (Html.fromHtml (model.name).toString ());

            // Both branches set the tint, label visibility, enabled and clickable states, because
            // a recycled view keeps whatever state its previous row left.
            if (isMatureContent && !model.allow_mature) {
                // setImageTintList exists only from API 21, so older devices keep the icon's
                // default tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Resources res = imgIcon.getResources ();
                    ColorStateList csl =
                            ResourcesCompat.getColorStateList (res,
                                    R.color.twitch_dark_grey,
                                    imgIcon.getContext ().getTheme ());
                    imgIcon.setImageTintList (csl);
                }

                txtMatureContent.setVisibility (View.VISIBLE);
                itemView.setEnabled (false);
                itemView.setClickable (false);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Resources res = imgIcon.getResources ();
                    ColorStateList csl =
                            ResourcesCompat.getColorStateList (res,
                                    R.color.primary,
                                    imgIcon.getContext ().getTheme ());
                    imgIcon.setImageTintList (csl);

                }

                txtMatureContent.setVisibility (View.GONE);
                itemView.setEnabled (true);
                itemView.setClickable (true);
            }
        }
    }

    private OnItemClickListener mOnClickListener;

    private boolean isMatureContent = false;

    public TCPServiceAdapter (OnItemClickListener listener, boolean isMatureContent) {
        // With no cursor at the start, getItemCount is 0 until a cursor arrives through
        // changeCursor or swapCursor.
        super(null);
        this.isMatureContent = isMatureContent;
        mOnClickListener = listener;
    }

    @Override
    public void onBindViewHolder (ViewHolder viewHolder, int i) {
        // getItem moves the shared cursor to row i, and the model is built from that current row
        // right away.
        TCPServiceModel model = new TCPServiceModel(getItem(i));
        viewHolder.bind(model, mOnClickListener);
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_status, parent, false);
        return new ViewHolder (v);
    }

    /**
     * Receives the model of a tapped row. It only fires for rows left clickable by bind.
     */
    public interface OnItemClickListener {
        void onItemClick(TCPServiceModel model);
    }
}
