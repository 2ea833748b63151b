/*
 * Shows each Songs entry as a row with title, artist and a cover drawable loaded from its asset
 * path. Taps are reported to an optional listener as the row's current adapter position.
 */
package com.torvoto.tommyjpissamp3offlineterbaik.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvoto.tommyjpissamp3offlineterbaik.R;
import com.torvoto.tommyjpissamp3offlineterbaik.model.Songs;
import com.torvoto.tommyjpissamp3offlineterbaik.util.Utils;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    public interface OnSongClickListener {
        void onSongClick(int position);
    }

    /**
     * Used to inflate rows and to open the cover assets.
     */
    private Context context;

    /**
     * Held by reference, so later changes to this list show only after the adapter is notified.
     */
    private List<Songs> list;

    private OnSongClickListener onSongClickListener;

    public SongListAdapter(Context context, List<Songs> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * null detaches song clicks.
     */
    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        this.onSongClickListener = onSongClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Songs songs = list.get(position);
        holder.textViewTitle.setText(songs.getTitle());
        holder.textViewArtist.setText(songs.getArtist());
        // The cover is loaded from its asset path again on every bind, including when a recycled
        // row is rebound.
        holder.imageViewCover.setImageDrawable(Utils.drawableFromAsset(context, songs.getAlbumArt()));
        // The listener is read at click time, so one set after the rows were bound still receives
        // their taps.
        holder.itemView.setOnClickListener(v -> {
            if (onSongClickListener != null) {
                // The position is read at click time rather than captured from the bind, so it
                // stays right after items move; it is NO_POSITION, -1, if the row has been
                // removed.
                onSongClickListener.onSongClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageViewCover)
        ImageView imageViewCover;
        @BindView(R.id.textViewTitle)
        TextView textViewTitle;
        @BindView(R.id.textViewArtist)
        TextView textViewArtist;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from the row layout; they are package-private because
            // ButterKnife assigns them from generated code.
            ButterKnife.bind(this, itemView);
        }
    }
}
