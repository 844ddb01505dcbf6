/*
 * Builds the playback notification from PlaybackManager's shared singleton state each time it is
 * asked, so it shows the current track and play state at that moment. On API 26 and above, the
 * constructor creates the channel before any notification uses it. Button presses travel as
 * media-button pending intents, and the media style ties the notification to the service's session
 * token.
 */
package com.lorvavio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lorvavio.PlayerActivity;
import com.lorvavio.R;
import com.lorvavio.model.Track;
import com.lorvavio.util.BundleData;

/**
 * The foreground notification of MediaService: the playing track, with previous, play or pause,
 * and next sent as media buttons to the service's session. A tap opens the player on the playing
 * track.
 */
public class MediaNotification {

    /**
     * The constructor and the builder share this channel id. Creating a channel with an existing
     * id keeps that channel rather than adding another.
     */
    private static final String CHANNEL_ID = "playback";
    private final MediaService service;

    public MediaNotification(MediaService service) {
        this.service = service;
        // Low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification getNotification() {
        // With no track played yet, the title and text are left null.
        Track track = PlaybackManager.get().getCurrentTrack();
        boolean playing = PlaybackManager.get().isPlaying();
        // Request code 0 with FLAG_UPDATE_CURRENT means every build updates the extras of one
        // shared pending intent.
        Intent open = new Intent(service, PlayerActivity.class).putExtra(BundleData.KEY_IS_SAME, true);
        // Actions are added as previous, play-or-pause, then next, so compact-view indices 0, 1
        // and 2 show all three. The middle button's icon, label and action switch with playing.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.music)
                .setContentTitle(track == null ? null : track.getName())
                .setContentText(track == null ? null : track.getArtist())
                .setContentIntent(PendingIntent.getActivity(service, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.previous, "Previous", button(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(playing ? R.drawable.pause : R.drawable.play, playing ? "Pause" : "Play",
                        button(playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY))
                .addAction(R.drawable.next, "Next", button(PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    /**
     * Wraps the action in a pending intent that the media button receiver delivers to the
     * service's session.
     */
    private PendingIntent button(long action) {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(service, action);
    }
}
