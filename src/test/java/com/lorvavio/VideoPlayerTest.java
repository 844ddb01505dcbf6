/*
 * Robolectric tests for VideoPlayerActivity. It plays GPQ's video queue and stops audio playback,
 * toggles play and pause, moves through the queue without passing its ends, counts a like once for
 * the video it was tapped on and accepts a retry after a failure, offers only existing download
 * qualities, opens comments, and keeps its position through rotation into and out of full screen.
 * openQueueAt loads the newest videos from the API into the queue before building the activity,
 * because the screen reads the queue as it is created. Robolectric's VideoView never prepares on
 * its own, so prepared invokes the listener the activity registered, and playback checks come
 * after it.
 */
package com.lorvavio;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.EMVideoView;
import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.lorvavio.model.responses.SillyEndlessResponse;
import com.lorvavio.player.GPQ;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.TrackDetailManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppHost {

    /** The app's MediaService runs, as MainActivity sets it up at start (Robolectric's end of the app asks it). */
    @Before
    public void serviceRunning() {
        bindableMediaService().setUp();
    }

    /** The newest videos, 206 down to 201, as the video queue; the player opens on index. */
    private ActivityController<VideoPlayerActivity> openQueueAt(int index) throws Exception {
        SillyEndlessResponse<Track> videos = fetch(cb -> api().getLatestsVids(0, cb));
        // The queue has to be in place before the activity is built, since the screen reads it on
        // creation.
        GPQ.getInstance().setVideo_queue(videos.getItems(), index);
        return Robolectric.buildActivity(VideoPlayerActivity.class).setup();
    }

    private static EMVideoView videoView(VideoPlayerActivity activity) {
        return (EMVideoView) activity.findViewById(R.id.video_play_activity_video_view);
    }

    /** The renderer has the stream ready (Robolectric's VideoView reports it only when told). */
    private static void prepared(VideoPlayerActivity activity) {
        // Calls the listener with a null player argument, since only the callback itself matters
        // here.
        shadowOf(videoView(activity)).getOnPreparedListener().onPrepared(null);
    }

    private static int icon(VideoPlayerActivity activity) {
        // Gives the drawable resource id the play/pause icon was made from, so tests can tell play
        // from pause.
        return shadowOf(((ImageView) activity.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the button; the system turns the screen as asked and makes the activity again in that layout. */
    private static VideoPlayerActivity turn(ActivityController<VideoPlayerActivity> controller, int button, int orientation, String qualifier) {
        // The click only requests an orientation; the test applies the matching qualifier and runs
        // the configuration change, which replaces the activity, so callers must use the returned
        // instance.
        controller.get().findViewById(button).performClick();
        assertEquals(orientation, controller.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers(qualifier);
        return controller.configurationChange().get();
    }

    @Test
    public void playsTheQueueLikesCommentsDownloadsAndKeepsItsPlaceInFullScreen() throws Exception {
        // A song is playing first, to show that opening the video screen stops audio.
        SillyEndlessResponse<Track> songs = fetch(cb -> api().getLatests(0, cb));
        Track song = songs.getItems().get(0);
        playable(song.getUrl(), 60000);
        GPQ.getInstance(true).setQueue(Collections.singletonList(song), 0);
        PlaybackManager.get().play();
        waitFor(() -> PlaybackManager.get().isPlaying());

        // Index 3 of the queue 206, 205, 204, 203, 202, 201 is video 203.
        ActivityController<VideoPlayerActivity> controller = openQueueAt(3);
        VideoPlayerActivity activity = controller.get();
        Track video = GPQ.getInstance().getCurrentVideo();
        assertEquals(203, video.getId());
        assertFalse(PlaybackManager.get().isPlaying());
        assertEquals(video.getName(), ((TextView) activity.findViewById(R.id.trackName)).getText().toString());
        assertEquals(video.getArtist(), ((TextView) activity.findViewById(R.id.artistName)).getText().toString());
        // The video's URL is set right away, but playback starts only after prepared, and the icon
        // then switches to pause.
        assertEquals(video.getUrl(), shadowOf(videoView(activity)).getVideoURIString());
        assertFalse(videoView(activity).isPlaying());
        prepared(activity);
        assertTrue(videoView(activity).isPlaying());
        assertEquals(R.drawable.pause, icon(activity));

        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(videoView(activity).isPlaying());
        assertEquals(R.drawable.play, icon(activity));
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(videoView(activity).isPlaying());

        // like: the count from /videos/203 goes up by one, once, and the heart turns red
        TextView likeCount = (TextView) activity.findViewById(R.id.likeCount);
        // The like count loads asynchronously from the video's stats.
        waitFor(() -> likeCount.getText().length() > 0);
        int likes = Integer.parseInt(likeCount.getText().toString());
        // Two taps raise the count by exactly one, so a second tap neither counts again nor takes
        // the like back.
        activity.findViewById(R.id.like).performClick();
        activity.findViewById(R.id.like).performClick();
        assertEquals(String.valueOf(likes + 1), likeCount.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red),
                ((PorterDuffColorFilter) ((ImageView) activity.findViewById(R.id.like)).getDrawable().getColorFilter()).getColor());
        // The like is also recorded by TrackDetailManager and by the server.
        waitFor(() -> TrackDetailManager.getInstance().seeIfSongLiked("203"));
        FullTrackDetail detail = fetch(cb -> api().getVideoStats("203", cb));
        assertEquals(likes + 1, detail.likes);

        // Next loads index 4 and previous returns to 203; the new URI needs prepared again.
        activity.findViewById(R.id.next).performClick();
        assertEquals(GPQ.getInstance().getVideo_queue().get(4).getUrl(), shadowOf(videoView(activity)).getVideoURIString());
        activity.findViewById(R.id.previous).performClick();
        assertEquals(video.getUrl(), shadowOf(videoView(activity)).getVideoURIString());
        prepared(activity);

        // download: every quality of 203 is offered; 720 queues its URL
        downloadProvider();
        activity.findViewById(R.id.download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Video 203 offers 1080, and choosing 720 queues that URL under the video's download id.
        assertTrue(dialog.findViewById(R.id.item_1080).isShown());
        dialog.findViewById(R.id.item_720).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(video.getVideo_url_720(), shadowOf(shadowOf(manager).getRequest(video.getDownload_id())).getUri().toString());

        // comments open for this video, which keeps playing behind them
        activity.findViewById(R.id.comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the video id as the string extra "sid".
        assertEquals("203", comments.getStringExtra("sid"));
        // Runs the lifecycle as Android would: this screen pauses, comments start, this one stops;
        // the video keeps playing while it is stopped.
        controller.pause();
        ActivityController<CommentsActivity> commentsScreen = Robolectric.buildActivity(CommentsActivity.class, comments).setup();
        controller.stop();
        assertTrue(videoView(activity).isPlaying());
        commentsScreen.pause().stop().destroy();
        controller.restart().start().resume();

        // full screen by rotation, and back, at the same position
        videoView(activity).seekTo(4000);
        activity = turn(controller, R.id.fullscreen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
        assertNotNull(activity.findViewById(R.id.exit_fullscreen));
        assertNull(activity.findViewById(R.id.play_pause));
        assertEquals(4000, videoView(activity).getCurrentPosition());
        activity = turn(controller, R.id.exit_fullscreen, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
        assertNotNull(activity.findViewById(R.id.play_pause));
        assertEquals(4000, videoView(activity).getCurrentPosition());
    }

    @Test
    public void nextAndPreviousDoNothingPastTheQueuesEnds() throws Exception {
        VideoPlayerActivity activity = openQueueAt(0).get();
        List<Track> queue = GPQ.getInstance().getVideo_queue();
        // At index 0, previous changes nothing.
        activity.findViewById(R.id.previous).performClick();
        assertEquals(0, GPQ.getInstance().getVideo_index());
        assertEquals(queue.get(0).getUrl(), shadowOf(videoView(activity)).getVideoURIString());
        // Six next taps on a queue of six end at index 5 and go no further.
        for (int i = 0; i < queue.size(); i++)
            activity.findViewById(R.id.next).performClick();
        assertEquals(queue.size() - 1, GPQ.getInstance().getVideo_index());
        assertEquals(queue.get(queue.size() - 1).getUrl(), shadowOf(videoView(activity)).getVideoURIString());
    }

    @Test
    public void theQualityDialogOffersOnlyTheQualitiesThatExist() throws Exception {
        VideoPlayerActivity activity = openQueueAt(4).get();
        // Index 4 is video 202, which has 480 and 720 but no 1080.
        assertEquals(202, GPQ.getInstance().getCurrentVideo().getId());
        activity.findViewById(R.id.download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.item_480).isShown());
        assertTrue(dialog.findViewById(R.id.item_720).isShown());
        assertFalse(dialog.findViewById(R.id.item_1080).isShown());
    }

    @Test
    public void aLikeIsKeptForTheVideoItWasTappedOnAndOneThatFailsCanBeTappedAgain() throws Exception {
        VideoPlayerActivity activity = openQueueAt(3).get();
        TextView likeCount = (TextView) activity.findViewById(R.id.likeCount);
        waitFor(() -> likeCount.getText().length() > 0);
        String likes = likeCount.getText().toString();
        // While the API is down the like fails and the count goes back to its previous value,
        // which lets the like be tapped again.
        apiDown(true);
        activity.findViewById(R.id.like).performClick();
        waitFor(() -> likeCount.getText().toString().equals(likes));
        apiDown(false);
        // The successful like is tapped just before next; it is still stored for 203, and 202, the
        // next video, stays unliked.
        activity.findViewById(R.id.like).performClick();
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> TrackDetailManager.getInstance().seeIfSongLiked("203"));
        assertFalse(TrackDetailManager.getInstance().seeIfSongLiked("202"));
    }

    @Test
    public void leavingTheScreenStopsTheVideoAndOneWithNothingToPlayTurnsAsWell() throws Exception {
        ActivityController<VideoPlayerActivity> controller = openQueueAt(0);
        prepared(controller.get());
        // Destroying the screen leaves its VideoView stopped.
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(videoView(controller.get())).getCurrentVideoState());

        // With an empty queue the screen shows the playback-error toast, and after it is recreated
        // its play/pause button is still visible.
        GPQ.getInstance().setVideo_queue(new ArrayList<>(), 0);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        assertEquals("خطای پخش", ShadowToast.getTextOfLatestToast());
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.play_pause).getVisibility());
    }
}
