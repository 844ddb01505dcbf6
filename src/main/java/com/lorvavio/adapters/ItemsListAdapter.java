/*
 * Shows a list of tracks or search-result artists as rows, and turns row taps into queue changes
 * and screen launches according to the mode fixed at construction. getView builds each row and
 * attaches a tap listener from getTrackClickListener or getArtistClickListener. Track rows also
 * get a menu button that opens showDialog. The menu actions reach onShareClicked, onDownload, a
 * playlist picker, and a removal step that edits both the shown list and the shared GPQ queues. A
 * handler started in the constructor polls connectivity every INTERVAL ms and redraws the list
 * when the state flips, so rows can re-apply their offline dimming.
 */
package com.lorvavio.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavio.ArtistActivity;
import com.lorvavio.MyTracksActivity;
import com.lorvavio.PlayerActivity;
import com.lorvavio.PlaylistManager;
import com.lorvavio.R;
import com.lorvavio.VideoPlayerActivity;
import com.lorvavio.callback.ItemClickCallback;
import com.lorvavio.callback.OnTrackDetailFetched;
import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.lorvavio.model.responses.SearchResponse;
import com.lorvavio.player.GPQ;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.DownloadManagerResolver;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.TrackDetailManager;
import com.lorvavio.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ItemsListAdapter<E> extends BaseAdapter {
	/**
	 * Mode values compared against mode. The two-argument constructor leaves mode at 0, which
	 * matches none of them, so track taps take the final else branch and the menu has no removal
	 * entry.
	 */
	public static int SEARCH = 1;
	public static int PLAYING_QUEUE = 2;
	public static int OFFLINE_QUEUE = 3;
	public static int UNDER_PLAYER = 4;
	public static int PLAY_LIST_ITEMS = 5;
	/**
	 * Polling period in milliseconds for the connectivity check.
	 */
	int INTERVAL = 3000;
	/**
	 * Last connectivity state seen by the poller. It starts false, so the first poll made while
	 * online triggers one redraw.
	 */
	boolean lastNetState = false;
	/**
	 * Index of the current item, compared only in handleAnimationItems for PLAYING_QUEUE mode.
	 */
	int currentPosition;
	int mode;
	Context context;
	/**
	 * The caller's list, held by reference. The removal menu entry deletes from it in place.
	 */
	List<E> result;
	Handler handler;
	/**
	 * Receives UNDER_PLAYER taps and removal requests. Only the five-argument constructor sets it,
	 * so those paths need that constructor.
	 */
	ItemClickCallback callback;

	public ItemsListAdapter(final Context context, List<E> result) {
		this.context = context;
		this.result = result;
		// periodically re-check connectivity and refresh the list when it changes
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// A screen that is finishing or being made again stops the polling, so nothing
				// keeps it any longer.
				if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isChangingConfigurations()))
					return;
				boolean newState = Util.isOnline(context);
				if (lastNetState != newState) {
					lastNetState = newState;
					// The redraw reruns getView, which re-checks each row's dimming against the
					// new state.
					notifyDataSetChanged();
				}
				// Reschedules on every run, so polling continues as long as the screen stays.
				handler.postDelayed(this, INTERVAL);
			}
		};
		// A handler created without a looper binds to the constructing thread's looper, so the
		// adapter must be built on a thread that has one, such as the main thread.
		handler = new Handler();
		handler.postDelayed(runnable, INTERVAL);
	}

	public ItemsListAdapter(Context context, List<E> list, int position,
			int mode) {
		// Chains to the base constructor, so every instance starts the connectivity polling.
		this(context, list);
		this.currentPosition = position;
		this.mode = mode;
	}

	public ItemsListAdapter(Context context, List<E> list, int position,
			int mode, ItemClickCallback callback) {
		this(context, list, position, mode);
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final E currentItem = result.get(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and the passed-in view is never reused, so nothing
		// from an earlier row carries over.
		final View itemView = mInflater.inflate(R.layout.search_result_item, null);
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		ImageView more = (ImageView) itemView.findViewById(R.id.more);
		TextView first = (TextView) itemView.findViewById(R.id.first);
		TextView second = (TextView) itemView.findViewById(R.id.second);
		first.setTypeface(Util.getPrimaryTypeFace(context));
		second.setTypeface(Util.getPrimaryTypeFace(context));
		// Rows hold either a Track or a SearchArtist. Any other element type returns the inflated
		// row with no data or listeners.
		if (currentItem instanceof Track) {
			Track track = (Track) currentItem;
			// Example: in PLAY_LIST_ITEMS mode with no network, a track that is not stored offline
			// is drawn at 30% opacity. The poller redraws it at full opacity once the network
			// returns.
			if ((mode == UNDER_PLAYER || mode == PLAY_LIST_ITEMS)
					&& !track.isOfflineAvailable() && !Util.isOnline(context))
				itemView.setAlpha(0.3f);
			first.setText(track.getName());
			second.setText(track.getArtist());
			itemView.setOnClickListener(getTrackClickListener(position, track));
			Util.setImage(track.getImageAddress(), image,
					R.drawable.music, null);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(itemView, track);
				}
			});
		} else if (currentItem instanceof SearchResponse.SearchArtist) {
			SearchResponse.SearchArtist artist = (SearchResponse.SearchArtist) currentItem;
			// The person drawable shows at once, and Util.setImage then gets the cover with the
			// artist drawable as placeholder.
			image.setImageDrawable(this.context.getResources().getDrawable(
					R.drawable.person));
			first.setText(artist.title);
			second.setVisibility(View.GONE);
			itemView.setOnClickListener(getArtistClickListener(artist));
			more.setVisibility(View.GONE);
			Util.setImage(artist.cover, image,
					R.drawable.artist, null);
		}
		return itemView;
	}

	private void handleAnimationItems(int position, ImageView image) {
		// Acts only on the current row in PLAYING_QUEUE mode. It starts the play_song animation
		// and shows the music icon tinted primary dark; mutate keeps that tint off other users of
		// the same drawable.
		if (mode == PLAYING_QUEUE && position == currentPosition) {
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.play_song);
			image.startAnimation(anim);
			Drawable d = context.getResources().getDrawable(R.drawable.music)
					.mutate();
			d.setColorFilter(context.getResources().getColor(
					R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
			image.setImageDrawable(d);
		}
	}

	/**
	 * Each mode gives the tap a different result: hand the position to the callback, or load a GPQ
	 * queue and open a player.
	 */
	private View.OnClickListener getTrackClickListener(final int position,
			final Track track) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.animateView(view);
				if (mode == UNDER_PLAYER) {
					// The callback gets the row position, not the track, 200 ms after the tap,
					// posted on a new handler.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							callback.onclick(position);
						}

					}, 200L);

				} else if (mode == PLAYING_QUEUE) {
					// The shared queue becomes only the tapped track at index 0. The player opens
					// and this screen finishes, so context must be an Activity.
					List<Track> onequeue = new ArrayList<Track>();
					onequeue.add((Track) result.get(position));
					GPQ.getInstance().setQueue(onequeue, 0);
					Log.e("PlayerActivity", "inja bood !");
					context.startActivity(new Intent(context,
							PlayerActivity.class));
					((Activity) context).overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					((Activity) context).finish();
				} else if (mode == OFFLINE_QUEUE || mode == PLAY_LIST_ITEMS) {
					List<Track> onequeue = new ArrayList<Track>();
					onequeue.add((Track) result.get(position));
					// Here the whole shown list becomes the queue, starting at the tapped
					// position, so playback moves on through the list. The unchecked cast assumes
					// every element is a Track.
					GPQ.getInstance().setQueue((List<Track>) result, position);
					Log.e("PlayerActivity", "inja bood !");
					Intent i = new Intent(context, PlayerActivity.class);
					i.setAction(GeneralValues.ACTION_FROM_OFFLINE);
					context.startActivity(i);
					((Activity) context).overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					((Activity) context).finish();
				} else {
					// Default branch, also reached with mode 0: the audio and video queues both
					// get the single track, isMusic picks the player, and this screen stays open.
					List<Track> onequeue = new ArrayList<Track>();
					onequeue.add((Track) result.get(position));
					GPQ.getInstance().setQueue(onequeue, 0);
					// VideoPlayerActivity reads the video queue.
					GPQ.getInstance().setVideo_queue(onequeue, 0);
					context.startActivity(new Intent(context, track.isMusic() ? PlayerActivity.class
							: VideoPlayerActivity.class));
				}
			}

		};
	}

	private View.OnClickListener getArtistClickListener(final SearchResponse.SearchArtist artist) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.animateView(view);
				Intent intent = new Intent(context, ArtistActivity.class);
				// The artist id travels as a string extra under the aid key.
				intent.putExtra("aid", String.valueOf(artist.id));
				context.startActivity(intent);
			}
		};
	}

	/**
	 * Builds a menu dialog whose entries are added in a fixed order: artist, share, download,
	 * playlist, then removal. Each entry is a list_menu_item row added to the list_menu container.
	 */
	protected void showDialog(final View itemView, final Track track) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout space = (LinearLayout) mInflater.inflate(
				R.layout.list_menu, null);
		for (int i = 0; i < 5; i++) {
			View item = mInflater.inflate(R.layout.list_menu_item, null);
			switch (i) {
			case 0:
				setItem(item, "صفحه هنرمند", R.drawable.person,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.animateView(v);
								dialog.dismiss();
								Intent intent = new Intent(context,
										ArtistActivity.class);
								intent.putExtra("aid",
										String.valueOf(track.getAid()));
								context.startActivity(intent);
							}
						});
				break;
			case 1:
				setItem(item, "اشتراک گذاری", R.drawable.share,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onShareClicked(track);
							}
						});
				break;
			case 2:
				setItem(item, "دانلود", R.drawable.download,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.animateView(v);
								dialog.dismiss();
								onDownload(track);
							}
						});
				break;
			case 3:
				setItem(item, "اضافه کردن به لیست پخش", R.drawable.playlist,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context,
										MyTracksActivity.class);
								i.putExtra(BundleData.KEY_MODE, BundleData.SELECT_PLAY_LIST);
								i.putExtra(BundleData.KEY_TRACK, track);
								context.startActivity(i);
							}
						});
				break;
			case 4: {
				// continue skips space.addView, so in other modes the dialog shows only four
				// entries.
				if (!(mode == UNDER_PLAYER || mode == OFFLINE_QUEUE
						|| mode == PLAY_LIST_ITEMS))
					continue;
				setItem(item, "حذف", R.drawable.ic_delete_white_2x,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mode == UNDER_PLAYER) {
									// In UNDER_PLAYER mode the callback decides. A false return
									// keeps the row and shows a toast instead.
									if (callback.onTryToRemove(track)) {
										itemView.setVisibility(View.GONE);
										// The playing queue and the page's own one, which Play copies,
										// both lose the track. A row before the current one moves that
										// queue's index back with it, so the index stays on its track.
										for (GPQ queue : new GPQ[]{GPQ.getInstance(true), GPQ.getInstance()}) {
											int at = queue.getQueue().indexOf(track);
											// Example: with index 4, removing the track at 2 makes
											// the index 3. Removing the track at 4 or later leaves
											// the index unchanged.
											if (at >= 0 && at < queue.getIndex())
												queue.setIndex(queue.getIndex() - 1);
											queue.getQueue().remove(track);
										}
										// After the GPQ queues, the shown list drops the track and
										// the list redraws.
										result.remove(track);
										notifyDataSetChanged();
									} else {
										Toast.makeText(
												context,
												"قطعه فعلی را نمیتوانید از لیست حذف کنید",
												Toast.LENGTH_LONG).show();
									}
								} else if (mode == OFFLINE_QUEUE
										|| mode == PLAY_LIST_ITEMS) {
									// The other removal modes hide and drop the row first, then
									// inform the callback and ignore its answer.
									itemView.setVisibility(View.GONE);
									result.remove(track);
									notifyDataSetChanged();
									callback.onTryToRemove(track);
								}
								dialog.dismiss();
							}

						});
			}
				break;

			}
			space.addView(item);
		}
		dialog.setContentView(space);
		dialog.show();
	}

	/**
	 * Fills one menu row: the listener goes on the whole row, the text uses the primary typeface,
	 * and the icon is tinted text_dark.
	 */
	private void setItem(View item, String text, int imageId,
			View.OnClickListener listener) {
		item.setOnClickListener(listener);
		ImageView image = (ImageView) item.findViewById(R.id.icon);
		TextView textView = (TextView) item.findViewById(R.id.text);
		textView.setTypeface(Util.getPrimaryTypeFace(context));
		image.setColorFilter(context.getResources().getColor(
				R.color.text_dark));
		textView.setText(text);
		image.setImageResource(imageId);
	}

	/**
	 * Queues the track URL with the system DownloadManager into the public Downloads folder under
	 * the name from Util.getTrackFileName. The download is visible in notifications and in the
	 * downloads UI.
	 */
	protected void onDownload(final Track track) {
		// When resolve returns false, nothing is enqueued, no download id is stored and no toast
		// says it started.
		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(track.getUrl()));
		request.setTitle(track.getName());
		request.setDescription(track.getArtist());
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				Util.getTrackFileName(track));
		if (DownloadManagerResolver.resolve(context)) {
			// The id returned by enqueue is stored on the track before the track is handed to
			// PlaylistManager's download queue.
			track.setDownload_id(dm.enqueue(request));
			PlaylistManager.getInstance().putSongInDlQueue(track);
			Toast.makeText(context, "دانلود شروع شد", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If hasItem returns a detail, doShare runs at once. The listener passed to hasItem calls
	 * doShare with any detail delivered through onFetched.
	 */
	protected void onShareClicked(final Track track) {
		TrackDetailManager detailManager = TrackDetailManager.getInstance();
		FullTrackDetail trackDetail = detailManager.hasItem(track.getId(),
				false, new OnTrackDetailFetched() {

					@Override
					public void onFetched(FullTrackDetail detail) {
						doShare(detail, track);
					}
				});
		if (trackDetail != null) {
			doShare(trackDetail, track);
		}
	}

	/**
	 * Sends plain text made of the title and artist, the detail's share link and a fixed app page
	 * address, through the system chooser.
	 */
	private void doShare(FullTrackDetail detail, Track track) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder
				.append(" ترانه " + track.getName() + " از " + track.getArtist())
				.append("\n");
		messageBuilder.append(detail.shareLink).append("\n \n ");
		messageBuilder.append("https://cafebazaar.ir/app/com.davaatapps.lorvavio/");
		i.putExtra(Intent.EXTRA_TEXT, messageBuilder.toString());
		context.startActivity(Intent.createChooser(i, "Share"));
	}
}
