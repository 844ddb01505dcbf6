/*
 * Shows tracks in a RecyclerView grid as music or video cards, chosen by the type given at
 * construction, each with cover art, name and artist. A tap works only if the track is available
 * offline or the device is online. A music tap queues that one track in GPQ and opens
 * PlayerActivity. A video tap gives the whole list to GPQ's video queue at the tapped position and
 * opens VideoPlayerActivity, which plays GPQ's current video and moves its video index for next
 * and previous. Outside artist mode, the height of each laid-out card resizes the parent
 * RecyclerView so every row shows at once.
 */
package com.lorvavio.adapters;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavio.PlayerActivity;
import com.lorvavio.R;
import com.lorvavio.VideoPlayerActivity;
import com.lorvavio.callback.PaletteLoadCallback;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.SizeKeeper;
import com.lorvavio.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder

    public static final int MUSIC = 0;
    public static final int VIDEO = 1;
    /**
     * Highest position animated so far; it starts below every position, so the first bind
     * animates.
     */
    int lastPos = -1;
    int type;
    /**
     * Set only by the four-argument constructor; when true, onCreateViewHolder leaves the parent's
     * height alone.
     */
    boolean artist;
    private List<Track> mDataset;
    int spanCount;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ItemsAdapter (List<Track> myDataset, int type, int spanCount) {
        mDataset = myDataset;
        this.type = type;
        this.spanCount = spanCount;
    }

    /**
     * The boolean's value is never read; calling this overload is what turns artist mode on.
     */
    public ItemsAdapter (List<Track> myDataset, int type, int spanCount, boolean dummy) {
        this (myDataset, type, spanCount);
        artist = true;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override


    public void onBindViewHolder ( final ItemsAdapter.ViewHolder holder, final int position) {

        final Track track = mDataset.get(position);
        int itemWidth;

        // The width used to pick a cover, read from SizeKeeper for this type.
        if (type == MUSIC) itemWidth = SizeKeeper.getMusicWidth (holder.mainView.getContext ());
        else itemWidth = SizeKeeper.getVideoWidth (holder.mainView.getContext ());

        Util.setImage( Util.getAppropriateCoverFromTrack (mDataset.get(position),itemWidth)
            , holder.image
            , (type == MUSIC ? R.drawable.def_music : R.drawable.def_video)
            , new PaletteLoadCallback(){
                @Override
                public void onLoaded(GradientDrawable drawable){
                    holder.mainView.setBackgroundDrawable(drawable);
                }
            });

        // After the image's first layout, the listener removes itself and stores the image's real
        // width under "music" or "video", so it runs once for each bind.
        holder.image.getViewTreeObserver ().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.image.getViewTreeObserver ().removeGlobalOnLayoutListener (this);
                SizeKeeper.setStoredValue (holder.image.getContext (), type == MUSIC ? "music" : "video", holder.image.getWidth ());
            }
        });
        holder.trackName.setText (track.getName ());
        holder.artist.setText (track.getArtist ());


        holder.trackName.setTypeface (Util.getPrimaryTypeFace (holder.trackName.getContext ()));
        holder.artist.setTypeface (Util.getPrimaryTypeFace (holder.artist.getContext ()));


            holder.mainView.setClickable (true);
            holder.mainView.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick ( View view) {
                    // A track that is not available offline needs a connection; without one a
                    // toast shows and nothing opens.
                    if (!track.isOfflineAvailable () && !Util.isOnline (holder.mainView.getContext ())){
                        Toast.makeText (holder.mainView.getContext (), "به اینترنت متصل شوید", Toast.LENGTH_LONG).show ();
                        return;
                    }
                    Util.animateView (view);
                    if (type == MUSIC) {

                        // The music player gets a queue holding only this track, at index 0, and
                        // the track id travels in the intent as a string.
                        List<Track> onequeue = new ArrayList<Track> ();
                        onequeue.add (mDataset.get (position));
                        GPQ.getInstance ().setQueue (onequeue, 0);
                        Intent intent = new Intent(holder.mainView.getContext(), PlayerActivity.class);
                        intent.putExtra(GeneralValues.GCM_SID,String.valueOf(mDataset.get(position).getId()));
                        holder.mainView.getContext ().startActivity (intent);

                    } else {

                        Log.e ("VideoPlayerActivity", "onClick: ~>" + mDataset.size () + "//" + position);
                        // The full dataset becomes the video queue, so next and previous in
                        // VideoPlayerActivity move through this same list, starting from the
                        // tapped item.
                        GPQ.getInstance ().setVideo_queue (mDataset, position);

                        Intent intent = new Intent(holder.mainView.getContext(), VideoPlayerActivity.class);
                        holder.mainView.getContext ().startActivity (intent);

                    }
                }
            });
        setAnimation( holder.mainView, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Appends the tracks and notifies only the new range: with 10 items and 5 added, positions 10
     * to 14 are reported as inserted.
     */
    public void addItems(List<Track> tracks) {
        int start = mDataset.size();
        mDataset.addAll(tracks);
        notifyItemRangeInserted(start , tracks.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView trackName;
        public TextView artist;
        public ImageView image;
        public ViewHolder(View v) {
            super(v);
            trackName = (TextView) v.findViewById(R.id.trackName);
            artist = (TextView) v.findViewById(R.id.artistName);
            image = (ImageView) v.findViewById(R.id.image);
            mainView = (View) v.findViewById(R.id.mainView);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder ( ViewGroup parent, final int viewType) {
        int i;
        if (type == MUSIC) i = R.layout.music_item;
        else i = R.layout.video_item;
        // create a new view
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(i, parent, false);
        Log.d ("musicemaa", "onCreateView " + type);
        // Each created view gets a one-shot listener that runs after its first layout.
        ViewTreeObserver observer = v.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                // Here you can get the size :)
                int h = v.getHeight();

                // The row count is rounded up: 7 items in 3 columns give 2 full rows plus 1, so 3
                // rows.
                int rows = getItemCount() / spanCount;
                if (getItemCount() % spanCount != 0) rows++;

                // Stretch the list so all rows show without scrolling, except on artist pages
                if (parent instanceof RecyclerView && !artist) {

                    // This assumes every row is as tall as this card: 3 rows of 200-pixel cards
                    // make the parent 600 pixels tall, enough to show every row without scrolling
                    // inside it.
                    parent.getLayoutParams ().height = h * rows;

                    ((RecyclerView) parent).requestLayout ();

                }

            }
        });
        return new ViewHolder(v);
    }
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (lastPos < position)
        {
            Animation animation = AnimationUtils.loadAnimation (viewToAnimate.getContext (), R.anim.item_appear);
            // Each appearing item waits 200 ms before its animation starts.
            animation.setStartOffset (200);
            viewToAnimate.startAnimation(animation);
            lastPos = position;
        }
    }
}
