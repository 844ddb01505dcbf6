/*
 * Provides one pager page per track, showing a cover sized to the screen, the artist, the title
 * and a type label. A tap builds a one-track queue and stores it in the shared GPQ audio or video
 * queue before starting the matching player, so the player reads the queue set here. Pages are
 * plain views added to and removed from the container, and each view serves as its own page key.
 */
package com.lorvavio.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavio.PlayerActivity;
import com.lorvavio.R;
import com.lorvavio.VideoPlayerActivity;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;

import java.util.LinkedList;
import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter {
	Context context;
	List<Track> tracks;

	public MainViewPagerAdapter(Context context, List<Track> tracks) {
		this.context = context;
		this.tracks = tracks;
	}

	/**
	 * Picks the cover by screen width: up to 320 gives mdpi, up to 480 hdpi, anything wider xdpi.
	 * For example, 400 gives hdpi. A null size-specific cover falls back to the general image
	 * address.
	 */
	private String getAppropriateImageAddress(Track track) {
		int screenWidth = Util.getScreenWidth(context);
		String address = null;
		if (screenWidth <= 320) {
			address = track.getCover_mdpi();
		} else if (screenWidth <= 480) {
			address = track.getCover_hdpi();
		} else {
			address = track.getCover_xdpi();
		}
		if (address == null) {
			address = track.getImageAddress();
		}
		return address;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added to the container at the end of the method.
		View view = inflater.inflate(R.layout.main_pager_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView artistView = (TextView) view.findViewById(R.id.artistView);
		TextView trackView = (TextView) view.findViewById(R.id.trackView);
		TextView trackType = (TextView) view.findViewById(R.id.trackType);
		final Track track = tracks.get(position);
		Util.setImage(getAppropriateImageAddress(track), image, track.isMusic() ? R.drawable.def_music : R.drawable.def_video,null);
		artistView.setText(track.getArtist());
		trackView.setText(track.getName());
		String nodetype = track.getNodeType();
		if (nodetype != null) {
			// Only the exact node type "track" is labelled MP3. Any other non-null type reads
			// VIDEO, and a null type leaves the layout's default text.
			trackType.setText(nodetype.equals("track") ? "MP3" : "VIDEO");
		}
		artistView.setTypeface(Util.getPrimaryTypeFace(context));
		trackView.setTypeface(Util.getPrimaryTypeFace(context));
		view.setTag(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Track> queue = new LinkedList<Track>();
				queue.add(track);
				Intent intent = null;
				// The "track" node type, or none (as isMusic reads it), goes to the audio player
				// with a one-item queue. Everything else goes to the video queue.
				if(track.isMusic()){
					GPQ.getInstance().setQueue(queue, 0);
					intent = new Intent(context,
							PlayerActivity.class);
					// The audio player starts with the notification action and the track id as a
					// string extra.
					intent.setAction(GeneralValues.ACTION_NEW_NOTIF);
					intent.putExtra(GeneralValues.GCM_SID, String.valueOf(track.getId()));
				} else {
					GPQ.getInstance().setVideo_queue(queue, 0);
					intent = new Intent(context,
							VideoPlayerActivity.class);
				}
				context.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself, so an identity comparison matches a page
		// to its key.
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
