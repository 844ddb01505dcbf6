/*
 * Provides one pager page per track in the play queue, each with a cover and a lyrics panel. The
 * first layout of each cover measures it, resizes the lyrics scroll view to match, and stores the
 * width through SizeKeeper under the key "player". Later pages choose their cover image from that
 * stored width. changeQueue grows the shared list and redraws.
 */
package com.lorvavio.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvavio.R;
import com.lorvavio.model.Track;
import com.lorvavio.util.SizeKeeper;
import com.lorvavio.util.Util;

import java.util.List;

public class PlayerPagerAdapter extends PagerAdapter {
	Context context;
	List<Track> playQueue;
	/**
	 * Starts at the screen width and is overwritten with the cover width after each page's first
	 * layout.
	 */
	int pageWidth;
	public PlayerPagerAdapter(Context context, List<Track> tracks) {
		this.context = context;
		this.playQueue = tracks;
		pageWidth = Util.getScreenWidth(context);
	}
	public List<Track> getPlayQueue() {
		return playQueue;
	}

	
	@Override
	public Object instantiateItem(ViewGroup group, int position) {
		final Track track = playQueue.get(position); 
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.player_viewpager_item, group, false);
		final ImageView image = (ImageView) itemView.findViewById(R.id.image);
		final ScrollView scrollView = (ScrollView) itemView.findViewById(R.id.lyricsScrollView);
		TextView textView = (TextView) itemView.findViewById(R.id.lyricsTextView);
		textView.setTypeface(Util.getSecondaryTypeFace(context));
		// Null lyrics show a fixed placeholder message instead.
		if(track.getLyrics() == null){
			textView.setText("متن آهنگ موجود نیست");
		} else {
			textView.setText(track.getLyrics());
		}
		itemView.setTag(position);
		
		// size the lyrics panel to the cover once the image is laid out
		image.getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override 
			        public void onGlobalLayout() {
			        	// The listener removes itself on its first call, so the resize runs once
			        	// per page.
			        	image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        	scrollView.getLayoutParams().width = image.getWidth();
			        	scrollView.getLayoutParams().height = image.getHeight();
			        	scrollView.requestLayout();
			        	pageWidth = image.getWidth();
			        	SizeKeeper.setStoredValue(context, "player", image.getWidth());
			        }
		});
		// The cover is chosen from the width SizeKeeper holds now. The measurement above runs
		// later, so it only affects pages built afterwards.
		Util.setImage(Util.getAppropriateCoverFromTrack(track,  SizeKeeper.getPlayerWidth(context)), image,R.drawable.def_music,null);
		group.addView(itemView);

		return itemView;
	}

	@Override
	public int getCount() {
		return playQueue.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	/**
	 * Appends each track of newQueue to the end of the existing list rather than replacing it,
	 * then redraws. For example, a 3-track queue given 2 tracks becomes 5 pages.
	 */
	public void changeQueue(List<Track> newQueue ){
		for(int i=0;i<newQueue.size();i++){
			Track track = newQueue.get(i);
			playQueue.add(track);
		}
		notifyDataSetChanged();
	}
}
