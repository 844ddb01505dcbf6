/*
 * Shows a bar for the track the shared PlaybackManager is playing and keeps its play/pause icon in
 * step with playback. The activity registers as a playback listener in onResume, shows the bar
 * there if a service exists and is playing, and unregisters in onDestroy. A track change redraws
 * the whole bar, while a state change updates only the icon. The bar's button toggles playback, a
 * tap on the bar opens the player, and its close button hides it.
 */
package com.lorvavio.base_activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavio.PlayerActivity;
import com.lorvavio.R;
import com.lorvavio.callback.OnGoingCallback;
import com.lorvavio.callback.PaletteLoadCallback;
import com.lorvavio.model.Track;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

public class BaseOnGoingFragmentActivity extends BaseActivity implements OnGoingCallback, PlaybackManager.OnChangedListener {

    /**
     * Assigned in showOnGoingFragment and read by setOnGoingStatus; until the bar has been shown
     * once it is null, and the catch in setOnGoingStatus leaves the icon alone.
     */
    ImageView actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlaybackManager.get().registerListener(this);
        if (PlaybackManager.get().getService() != null)
            if (PlaybackManager.get().isPlaying())
                showOnGoingFragment(PlaybackManager.get().getCurrentTrack());
    }

    protected void showOnGoingFragment(final Track currentTrack) {
        // Runs before actionButton is assigned below, so on a first showing it changes nothing;
        // onTrackChanged calls setOnGoingStatus again afterwards.
        setOnGoingStatus();
        View ongoing = findViewById(R.id.ongoing);
        ongoing.setVisibility(View.VISIBLE);
        final View mainView = ongoing.findViewById(R.id.mainView);
        TextView trackName = (TextView) ongoing.findViewById(R.id.trackName);
        TextView artistName = (TextView) ongoing.findViewById(R.id.artistName);
        ImageView image = (ImageView) ongoing.findViewById(R.id.image);
        actionButton = (ImageView) ongoing.findViewById(R.id.actionButton);
        trackName.setText(currentTrack.getName());
        artistName.setText(currentTrack.getArtist());
        trackName.setTypeface(Util.getPrimaryTypeFace(this));
        artistName.setTypeface(Util.getPrimaryTypeFace(this));
        // Loads the cover into image, with def_music as the default, and the callback sets the
        // returned gradient as the bar's background.
        Util.setImage(currentTrack.getImageAddress(), image, R.drawable.def_music, new PaletteLoadCallback() {
            @Override
            public void onLoaded(GradientDrawable drawable) {
                mainView.setBackgroundDrawable(drawable);
            }
        });
        // Listeners are set on every showing; each setOnClickListener call replaces the previous
        // one, so they never stack.
        ongoing.findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClicked();
            }
        });
        ongoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBoxClicked();
            }
        });
        ongoing.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOnGoingFragment();
            }
        });
    }

    /**
     * Only hides the view; the next track change, or a resume while playing, shows it again.
     */
    protected void hideOnGoingFragment() {
        findViewById(R.id.ongoing).setVisibility(View.GONE);
    }

    @Override
    public void onActionClicked() {
        try {
            // Playing pauses, buffering stops and any other state resumes. A null service throws
            // at getState, and the catch drops the tap.
            if (PlaybackManager.get().getService().getState() == PlaybackStateCompat.STATE_PLAYING) {
                PlaybackManager.get().pause();
                setOnGoingStatus();
            } else if (PlaybackManager.get().getService().getState() == PlaybackStateCompat.STATE_BUFFERING) {
                PlaybackManager.get().stop();
                setOnGoingStatus();
            } else {
                PlaybackManager.get().resume();
                setOnGoingStatus();
            }
        } catch (Exception e) {
        }
    }

    public void setOnGoingStatus() {
        try {
            // Only the paused state shows the play icon; playing, buffering, stopped and every
            // other state show pause.
            actionButton.setImageResource(PlaybackManager.get().getService().getState() == PlaybackStateCompat.STATE_PAUSED ? R.drawable.play : R.drawable.pause);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBoxClicked() {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(BundleData.KEY_IS_SAME, true);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // A closed screen no longer follows playback; onResume registered it.
        PlaybackManager.get().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onTrackChanged(int currentIndex) {
        // A new track starts playing, from whatever state came before: the bar shows it.
        showOnGoingFragment(PlaybackManager.get().getCurrentTrack());
        setOnGoingStatus();
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
        // Only the icon changes here; a bar hidden by its close button stays hidden.
        setOnGoingStatus();
    }
}
