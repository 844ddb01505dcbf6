/*
 * Base screen for video playback, built on the video_player layout, which has a normal form and a
 * full-screen form told apart by whether an exit_fullscreen view exists. In the normal form,
 * onCreate wires the control buttons to one shared listener that dispatches by view id to
 * comments, like, orientation, download and empty hooks that subclasses override. The current
 * video comes from the GPQ singleton. Like and dislike update the screen and the vote flags first,
 * then send the request; setCurrentTrack resets the flags and fills counts from
 * TrackDetailManager.
 */
package com.lorvavio.base_activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavio.BuildConfig;
import com.lorvavio.CommentsActivity;
import com.lorvavio.R;
import com.lorvavio.callback.OnTrackDetailFetched;
import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.util.App;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Downloader;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.TrackDetailManager;
import com.lorvavio.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseVideoPlayerActivity extends BaseActivity {

    View comment, like, fullscreen, download, exitFullscreen;
    ImageView next, previous, playPause;

    /**
     * Per-video vote state, reset by setCurrentTrack. The flags stop a vote from being sent twice
     * and tell each handler whether the other vote must be undone.
     */
    boolean alreadyLiked = false, alreadyDisliked = false;

    /**
     * Values for setStatus; any status other than PLAYING shows the play icon.
     */
    protected int PLAYING = 0, PAUSED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        // isFullScreen searches the layout just set, so these checks must follow setContentView.
        if (!isFullScreen()) {
            setLikeColor(R.color.gray);
            findViewById(R.id.shuffle).setVisibility(View.GONE);
            findViewById(R.id.repeat).setVisibility(View.GONE);
        }
        // For the Util.UI flavor only the toolbar titles are set: the control views are not looked
        // up and get no click listener.
        if (BuildConfig.FLAVOR.equals(Util.UI)) {
            if (!isFullScreen()) {
                setToolbar().setPrimaryTitle("جنگ ستارگان").setSecondaryTitle("ببینید");
            }
        } else {
            if (!isFullScreen()) {
                playPause = (ImageView) findViewById(R.id.play_pause);
                like = findViewById(R.id.like);
                comment = findViewById(R.id.comment);
                fullscreen = findViewById(R.id.fullscreen);
                next = (ImageView) findViewById(R.id.next);
                previous = (ImageView) findViewById(R.id.previous);
                download = findViewById(R.id.download);

                next.setOnClickListener(listener);
                previous.setOnClickListener(listener);
                playPause.setOnClickListener(listener);
                like.setOnClickListener(listener);
                comment.setOnClickListener(listener);
                fullscreen.setOnClickListener(listener);
                download.setOnClickListener(listener);
            } else {
                exitFullscreen = findViewById(R.id.exit_fullscreen);
                exitFullscreen.setOnClickListener(listener);
            }
        }
    }

    protected void hideActionButtons() {
        findViewById(R.id.actions).setVisibility(View.GONE);
    }

    protected void setStatus(int status) {
        // PLAYING shows the pause icon, since a tap would then pause. In full screen nothing
        // changes, as playPause is only looked up in the normal form.
        int r = (status == PLAYING ? R.drawable.pause : R.drawable.play);
        if (!isFullScreen())
            playPause.setImageResource(r);
    }

    /**
     * One listener serves every button; the view id picks the action, and ids not listed do
     * nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.comment:
                    Intent intent = new Intent(BaseVideoPlayerActivity.this, CommentsActivity.class);

                    intent.putExtra(BundleData.KEY_TRACK, getCurrentTrack().getName());
                    intent.putExtra("artist", getCurrentTrack().getArtist());
                    // The id goes as a String extra, while name and artist go as they are.
                    intent.putExtra("sid", String.valueOf(getCurrentTrack().getId()));
                    GeneralValues.commentClickFlag = true;

                    startActivity(intent);
                    break;
                case R.id.like:
                    onLikeClicked();
                    break;
                case R.id.next:
                    onNextClicked();
                    break;
                case R.id.previous:
                    onPreviousClicked();
                    break;
                case R.id.fullscreen:
                    // Full screen is entered and left only by asking for landscape or portrait
                    // orientation.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case R.id.play_pause:
                    onActionButtonClicked();
                    break;
                case R.id.download:
                    onDownload();
                    break;
                case R.id.exit_fullscreen:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case R.id.dislike:
                    onDislikeClicked();
                    break;
            }
        }
    };

    /**
     * Empty hooks; subclasses give play/pause, next and previous their behavior.
     */
    protected void onActionButtonClicked() {

    }

    protected void onNextClicked() {

    }

    protected void onPreviousClicked() {

    }

    protected boolean isFullScreen() {
        // True only when the current layout has an exit_fullscreen view; each call walks the view
        // tree again.
        return findViewById(R.id.exit_fullscreen) != null;
    }

    protected Track getCurrentTrack() {
        return GPQ.getInstance().getCurrentVideo();
    }

    protected void setCurrentTrack(final Track track) {
        TrackDetailManager manager = TrackDetailManager.getInstance();
        // hasItem hands back a stored detail or null; the callback, run when the detail is
        // fetched, fills the counts through onTrackDetailFetch.
        FullTrackDetail item = manager.hasItem(track.getId(), true, new OnTrackDetailFetched() {
            @Override
            public void onFetched(FullTrackDetail item) {
                onTrackDetailFetch(item);
            }
        });
        if (item != null) {
            setLikeCount(item.getLikeCount());
            setDislikeCount(item.getDislikeCount());
            setViewCount(item.getViews());
        } else {
            // -1 stands for an unknown count until the fetch callback replaces it; its text comes
            // from Util.getCountString.
            setLikeCount(-1);
            setDislikeCount(-1);
            setViewCount(-1);
        }
        // A new video starts with no vote, so like and dislike can be tapped again.
        alreadyLiked = false;
        alreadyDisliked = false;
    }

    private void onTrackDetailFetch(FullTrackDetail item) {
        // A null detail leaves the counts as they are.
        if (item != null) {
            setLikeCount(item.getLikeCount());
            setDislikeCount(item.getDislikeCount());
            setViewCount(item.getViews());
        }
    }

    private void setViewCount(int views) {
        if (!isFullScreen()) {
            TextView countPlayed = (TextView) findViewById(R.id.viewCount);
            String value = Util.getCountString(views);
            // An empty count string stays empty, with no suffix; any other string gets " Play"
            // appended.
            if (!value.equals("")) {
                value += " Play";
            }
            countPlayed.setText(value);
        }
    }

    private void setLikeCount(int count) {
        if (!isFullScreen()) {
            TextView likeCount = (TextView) findViewById(R.id.likeCount);
            String value = Util.getCountString(count);
            likeCount.setText(value);
        }
    }

    private void setDislikeCount(int count) {
    }

    /**
     * The UI changes before the request is sent, and the alreadyLiked flag blocks repeat likes. A
     * previous dislike is undone at the same moment. A failed request undoes both while the same
     * video is shown, so the like can be tapped again.
     */
    protected void onLikeClicked() {
        if (!alreadyLiked) {
            // Read before the dislike is undone below, so the callbacks know whether this tap
            // replaced a dislike.
            final boolean wasDisliked = alreadyDisliked;
            alreadyLiked = true;
            setLikeColor(R.color.red);
            changeLikeCount(true);
            if (alreadyDisliked) {
                alreadyDisliked = false;
                changeDislikeCount(false);
                setDislikeColor(R.color.gray);
            }

            // The id is the video's that was tapped, even when another is current by the time the
            // response arrives.
            final String id = String.valueOf(GPQ.getInstance().getCurrentVideo().getId());
            App.getRestClient().getLorvavioAPI().doLikeSong(id, new Callback<FullTrackDetail>() {
                @Override
                public void success(FullTrackDetail friendlyResponse, Response response) {
                    // Success records the like locally and removes the stored dislike only if this
                    // tap replaced one.
                    TrackDetailManager.getInstance().addLikeToDb(id);
                    if (wasDisliked) {
                        TrackDetailManager.getInstance().removeDisLikeFrom(id);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // If another video is current by now, the flags belong to it, so nothing is
                    // reverted.
                    if (id.equals(String.valueOf(GPQ.getInstance().getCurrentVideo().getId()))) {
                        alreadyLiked = false;
                        alreadyDisliked = wasDisliked;
                        setLikeColor(R.color.gray);
                        changeLikeCount(false);
                    }
                }
            });
        }
    }

    protected void onDislikeClicked() {
        if (!alreadyDisliked) {
            // Mirrors onLikeClicked: the screen and flags change first, and a replaced like is
            // undone at once.
            final boolean wasLiked = alreadyLiked;
            alreadyDisliked = true;
            setDislikeColor(R.color.red);
            changeDislikeCount(true);

            if (alreadyLiked) {
                setLikeColor(R.color.gray);
                changeLikeCount(false);
                alreadyLiked = false;
            }

            final String id = String.valueOf(GPQ.getInstance().getCurrentVideo().getId());
            App.getRestClient().getLorvavioAPI().doDislikeSong(id, new Callback<FullTrackDetail>() {
                @Override
                public void success(FullTrackDetail friendlyResponse, Response response) {
                    TrackDetailManager.getInstance().addDisLikeToDb(id);
                    if (wasLiked) {
                        TrackDetailManager.getInstance().removeLikeFrom(id);
                    }
                }

                // A failed dislike request leaves the flags and the screen as they were set above.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    private void changeLikeCount(boolean incr) {
        // Works on the shown text: "12" becomes "13" on a like and a blank becomes "1". Text that
        // Integer.parseInt rejects throws into the catch, which leaves the count unchanged.
        try {
            TextView likeCount = ((TextView) findViewById(R.id.likeCount));
            // A blank count is zero: getCountString leaves 0 blank.
            String shown = likeCount.getText().toString();
            int prevValue = shown.isEmpty() ? 0 : Integer.parseInt(shown);
            if (incr)
                prevValue++;
            else
                prevValue--;
            likeCount.setText(prevValue + "");
        } catch (Exception e) {
        }
    }

    private void changeDislikeCount(boolean incr) {
    }

    private void setLikeColor(int i) {
        ImageView img = (ImageView) findViewById(R.id.like);
        // mutate gives this ImageView its own drawable state, so the tint does not spread to other
        // users of the same icon resource; SRC_IN paints the color over the icon's opaque pixels
        // only.
        Drawable mDrawable = img.getDrawable().mutate();
        mDrawable.setColorFilter(getResources().getColor(i), PorterDuff.Mode.SRC_IN);
    }

    private void setDislikeColor(int i) {
    }

    protected void onDownload() {
        showDialog();
    }

    protected void showDialog() {
        // The track is read once, when the dialog opens, so a choice downloads that video even if
        // another has become current.
        final Track track = getCurrentTrack();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.download_dialog, null);
        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView item480 = ((TextView) dialogView.findViewById(R.id.item_480));
        TextView item720 = ((TextView) dialogView.findViewById(R.id.item_720));
        TextView item1080 = ((TextView) dialogView.findViewById(R.id.item_1080));
        // A quality whose URL is null is hidden, and getUrl supplies the 480 option. If all three
        // are null, only the title remains.
        if (track.getUrl() == null)
            item480.setVisibility(View.GONE);
        if (track.getVideo_url_720() == null)
            item720.setVisibility(View.GONE);
        if (track.getVideo_url_1080() == null)
            item1080.setVisibility(View.GONE);
        title.setTypeface(Util.getPrimaryTypeFace(this));
        item480.setTypeface(Util.getPrimaryTypeFace(this));
        item720.setTypeface(Util.getPrimaryTypeFace(this));
        item1080.setTypeface(Util.getPrimaryTypeFace(this));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.animateView(view);
                // The dialog closes before the download starts, whichever item was tapped.
                dialog.dismiss();
                switch (view.getId()) {
                    case R.id.item_480:
                        doDownload(track, track.getUrl());
                        break;
                    case R.id.item_720:
                        doDownload(track, track.getVideo_url_720());
                        break;
                    case R.id.item_1080:
                        doDownload(track, track.getVideo_url_1080());
                        break;
                }
            }
        };
        item480.setOnClickListener(listener);
        item720.setOnClickListener(listener);
        item1080.setOnClickListener(listener);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    protected void doDownload(Track track, String url) {
        // Passes the activity's content root view along with the track and the chosen URL.
        Downloader.doDownloadVideo(this, findViewById(android.R.id.content), track, url);
    }
}
