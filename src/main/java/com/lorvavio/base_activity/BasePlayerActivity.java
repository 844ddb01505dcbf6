/*
 * Drives a full-screen player page that shows the track at the index of the GPQ.getInstance()
 * queue, with its cover, a blurred copy as the background, lyrics, like and play counts, the rest
 * of the queue as a list, and transport controls. The isSame flag decides whether the page follows
 * playback: when true, the queue held by GPQ.getInstance(true) is copied into the shown queue
 * before drawing, and the next, previous, shuffle and repeat controls act. Setup runs
 * setupActivity, then setPlayQueue, setCurrentTrack and setList, in that order. The page registers
 * as a PlaybackManager listener for its lifetime and redraws through check() when the playing
 * track changes. A Handler polls playback progress every 100 ms between onResume and onPause.
 */
package com.lorvavio.base_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorvavio.ArtistActivity;
import com.lorvavio.CommentsActivity;
import com.lorvavio.MyTracksActivity;
import com.lorvavio.PlayerActivity;
import com.lorvavio.R;
import com.lorvavio.adapters.ItemsListAdapter;
import com.lorvavio.callback.ItemClickCallback;
import com.lorvavio.callback.OnImageBitmapSet;
import com.lorvavio.callback.OnTrackDetailFetched;
import com.lorvavio.custom.SquareImageView;
import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.player.PlaybackManager;
import com.lorvavio.util.App;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Downloader;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.SizeKeeper;
import com.lorvavio.util.TrackDetailManager;
import com.lorvavio.util.Util;
import com.orhanobut.hawk.Hawk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BasePlayerActivity extends BaseActivity implements
        PlaybackManager.OnChangedListener {

    /**
     * Local status codes for setStatus, not PlaybackStateCompat values; any value other than
     * PLAYING shows the play icon.
     */
    protected int PLAYING = 0;
    protected int PAUSED = 1;

    TextView current;
    TextView total;
    SeekBar tracker;
    SeekBar volume;

    ImageView arrow;
    ImageView overflow;
    ImageView lyrics;
    ImageView comment;
    ImageView playPause;
    ImageView previous;
    ImageView next;
    ImageView like;

    ImageView shuffle;
    ImageView repeat;

    TextView viewCount;

    /**
     * Reset to false for every drawn track, then set to true by handleDetails when the local store
     * has a like for it, or by a tap; while true, onLikeClicked sends nothing.
     */
    boolean alreadyLiked;

    /**
     * The track drawn by the last setCurrentTrack; check() compares it with the shown queue's
     * current track to decide whether to redraw, and its row is refused removal from the list.
     */
    Track visibleTrack;

    /**
     * When true, setupActivity builds a one-track queue from the server detail for the GCM_SID
     * extra, and the next check() only clears the flag instead of syncing.
     */
    protected boolean isnotif = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so hiding the title bar comes
        // first.
        hideNotificationBar();
        setContentView(R.layout.activity_player);
        setupActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One message starts the polling loop, because each handled message posts the next;
        // onPause removes it.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Re-syncs with playback that may have moved on while the page was away.
        check();
    }

    @Override
    protected void onPause() {

        // Clearing every pending message stops the 100 ms poll while the page is hidden; onResume
        // posts a new one.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void hideNotificationBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setupActivity() {

        // Registered before anything is drawn, so track and state changes during setup reach the
        // page; onDestroy unregisters it.
        PlaybackManager.get().registerListener(this);

        // isSame must be set before setPlayQueue, which reads it to decide whether to copy the
        // playing queue in.
        setIsSame(getIntent().getBooleanExtra(BundleData.KEY_IS_SAME, false));
        setLikeColor(R.color.gray);
        handleSizes();
        setupPage();
        setMenu();
        // The spinner animation runs from the start; showBuffering and hideBuffering only change
        // the visibility of its container.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.buffering);
        findViewById(R.id.buffer_circle).startAnimation(anim);

        // Hardware volume keys on this page address the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if(isnotif){
            // The list is drawn from whatever queue exists, while the request runs; on success a
            // one-track queue replaces it, and on failure the page closes.
            setList();
            App.getRestClient().getLorvavioAPI().getSongStats(getIntent().getStringExtra(GeneralValues.GCM_SID), new Callback<FullTrackDetail>() {
                @Override
                public void success(FullTrackDetail trackItem, Response response) {

                    Track track = new Track();
                    // Without singers, the track gets a fixed fallback artist name and artist id
                    // instead.
                    if(trackItem.singers.size() !=0) {
                        track.setArtist(trackItem.singers.get(0).title);
                        track.setAid(trackItem.singers.get(0).nid);
                    }else
                    {
                        track.setArtist("هنرمند");
                        track.setAid(569824);
                    }
                    track.setId(trackItem.trackID);
                    track.setName(trackItem.title);
                    track.setImageAddress(trackItem.imageAddress);
                    track.setCover_hdpi(trackItem.cover_hdpi);
                    track.setCover_mdpi(trackItem.cover_mdpi);
                    track.setCover_xdpi(trackItem.cover_xdpi);
                    track.setCover_xxdpi(trackItem.cover_xxdpi);
                    track.setUrl(trackItem.link);
                    track.setLyrics(trackItem.lyrics);


                    List<Track> playQueue = new ArrayList<>();
                    playQueue.add(track);
                    // The fetched track becomes a one-item shown queue at index 0, and
                    // setPlayQueue draws it.
                    GPQ.getInstance().setQueue(playQueue, 0);
                    setPlayQueue();
                }

                @Override
                public void failure(RetrofitError error) {
                    finish();
                }
            });
        }
        else
            setPlayQueue();
    }

    protected void setPlayQueue() {

        // A page that follows playback first takes a copy of the playing queue, so it draws what
        // is actually playing.
        if (isSame)
            GPQ.getInstance().copyIt(GPQ.getInstance(true));

        // setCurrentTrack throws when the index is outside the queue or a track is missing; the
        // page then logs the state and closes.
        try {
            setCurrentTrack();
        } catch (Exception exp) {
            Log.e(TAG, "setPlayQueue: ", exp);

            // Custom keys record which of the service, its current song and the shown current
            // track were null, with both flags, before the exception is sent.
            Crashlytics.setBool("ServNull", PlaybackManager.get().getService() == null);
            Crashlytics.setBool("Pcur_null", PlaybackManager.get().getCurrentSong() == null);
            Crashlytics.setBool("GPQcur_null", GPQ.getInstance().getCurrentTrack() == null);
            Crashlytics.setBool("isnotif", isnotif);
            Crashlytics.setBool("isSame", isSame);

            Crashlytics.logException(exp);


            // finish() does not return early, so setList below still runs.
            finish();
        }

        setList();
    }

    boolean dirty = false;

    public void updateRelateds(final Track track) {

        // Only the first call on this instance fetches related songs. The flag is set before the
        // request and stays set, so later track changes return here at once. A page opened on the
        // playing queue (isSame) shows it as it is: its related songs are in it already.
        if (dirty || isSame)
            return;

        dirty = true;

        // The track id is sent as a trimmed string.
        App.getRestClient().getLorvavioAPI().getSongStats(String.valueOf(track.getId()).trim(), new Callback<FullTrackDetail>() {
            @Override
            public void success(FullTrackDetail trackItem, Response response) {

                List<Track> relateds = trackItem.relatedSongs;

                if (relateds == null || trackItem == null)
                    return;

                // The related songs, minus the track itself, are appended to the shown queue, and
                // the list is rebuilt to show the new rows.
                List<Track> realQueue = getRealQueue(track, relateds);

                GPQ.getInstance().addToQueue(realQueue);

                setList();
            }

            @Override
            public void failure(RetrofitError error) {
                // Only printed; dirty stays true, so the request is not retried on this page.
                error.printStackTrace();
            }
        });
    }

    /**
     * Keeps the order of baseTrack and drops every entry whose id equals track's id, duplicates
     * included; for example, ids [5, 7, 5, 9] with track 5 give [7, 9]. Empty input gives an empty
     * list.
     */
    public List<Track> getRealQueue(Track track, List<Track> baseTrack) {

        List<Track> realQueue = new ArrayList<>();

        for (int x = 0; x < baseTrack.size(); x++) {

            if (!(baseTrack.get(x).getId() == track.getId())) {
                realQueue.add(baseTrack.get(x));
            }
        }

        return realQueue;
    }

    protected static final int SHOW_PROGRESS = 2;

    /**
     * True from the first touch on the tracker until release; while true, the poll leaves the
     * thumb alone so it does not jump under the finger.
     */
    protected boolean mDragging;

    // Refreshes the tracker every 100 ms while a track is playing.
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Dragging only skips the update; the next message is still posted below.
            if (!mDragging) {
                switch (msg.what) {

                    case SHOW_PROGRESS:

                        if (PlaybackManager.get().isPlaying())
                            setProgress();

                        break;
                }
            }

            // The repost sits outside the switch and the drag check, so every message keeps the
            // loop alive, about ten refreshes per second.
            sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 100);
        }
    };

    private void setProgress() {

        // A page that does not follow playback shows an empty 0 of 0 tracker.
        if (!isSame) {
            setTracker(0, 0);
        } else {

            if (mDragging)
                return;

            int currentPos = PlaybackManager.get().getCurrentPosInTrack();

            int total = 0;

            // Total stays 0 when there is no current song or media player.
            if (PlaybackManager.get().getCurrentSong() != null)
                if (PlaybackManager.get().getMediaPlayer() != null)
                    total = PlaybackManager.get().getMediaPlayer().getDuration();

            // Positions of 0 or 1 leave the tracker unchanged. Otherwise, for example, position
            // 12000 with duration 240000 sets max 240000, progress 12000 and both time labels.
            if (currentPos > 1)
                setTracker(currentPos, total);
        }
    }


    private void updateRepeatAndShuffleUI() {

        // Each icon is tinted blue when its stored flag is on and gray when it is off.
        int blue = getResources().getColor(R.color.blue);
        int gray = getResources().getColor(R.color.gray);

        boolean isshuf = Hawk.get(GeneralValues.IS_SHUFFLE);
        boolean isrep = Hawk.get(GeneralValues.IS_REPEAT);

        logPlayBack("\n shuffle ~> " + isshuf + "\n repeat ~> " + isrep);

        shuffle.setColorFilter(isshuf ? blue : gray);
        repeat.setColorFilter(isrep ? blue : gray);
    }

    public void logPlayBack(String x) {
    }


    private void onShuffleClicked() {

        // Only a page that follows playback toggles the flag; elsewhere the button is dimmed by
        // setIsSame and a tap changes nothing.
        if (isSame) {
            boolean now = Hawk.get(GeneralValues.IS_SHUFFLE);
            logPlayBack("shuffle click -> !" + now);
            Hawk.put(GeneralValues.IS_SHUFFLE, !now);

            updateRepeatAndShuffleUI();
        }
    }

    private void onRepeatClicked() {

        // Read with a default of false, then stored inverted and redrawn.
        if (isSame) {
            boolean now = Hawk.get(GeneralValues.IS_REPEAT, false);
            Hawk.put(GeneralValues.IS_REPEAT, !now);

            updateRepeatAndShuffleUI();
        }
    }

    /**
     * Starts as the screen width and is replaced by the measured cover width after the first
     * layout.
     */
    int pageWidth;

    private void handleSizes() {

        pageWidth = Util.getScreenWidth(this);

        View root = findViewById(R.id.playerBox);
        // The player box fills the screen minus the toolbar; for example, 1920 px screen height
        // with a 168 px toolbar gives 1752 px.
        root.getLayoutParams().height = Util.getScreenHeight(this) - getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

        final ImageView image = (ImageView) findViewById(R.id.image);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.lyricsScrollView);


        ViewTreeObserver vto = image.getViewTreeObserver();
        // Sizes are only known after layout; the listener removes itself on its first call, so it
        // runs once. It sizes the lyrics scroll view to the cover so the lyrics overlay it, and
        // stores the cover width in SizeKeeper.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewTreeObserver obs = image.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                scrollView.getLayoutParams().width = image.getWidth();
                scrollView.getLayoutParams().height = image.getHeight();
                scrollView.requestLayout();

                pageWidth = image.getWidth();
                SizeKeeper.setStoredValue(BasePlayerActivity.this, "player", image.getWidth());

            }
        });
    }


    private void nextPage() {

        // Only a page that follows playback moves; PlaybackManager changes the track, and the page
        // redraws when onTrackChanged calls check().
        if (isSame) {

            if (isSame)
                PlaybackManager.get().playNext();
            else {
                GPQ gpq = GPQ.getInstance();

                int pos = gpq.getIndex();

                pos++;

                if (pos < gpq.getQueue().size()) {

                    gpq.setIndex(pos);

                    setPlayQueue();
                }
            }

        }
    }

    private void previousPage() {

        // Same rule as nextPage; the page follows through onTrackChanged.
        if (isSame) {

            if (isSame)
                PlaybackManager.get().playPrev(false);
            else {

                GPQ gpq = GPQ.getInstance();

                int pos = gpq.getIndex();

                pos--;

                if (pos >= 0) {

                    gpq.setIndex(pos);

                    setPlayQueue();

                }

            }

        }
    }


    protected void toggleLyrics() {
        View lyrics = findViewById(R.id.lyricsScrollView);
        boolean visible = lyrics.getVisibility() == View.VISIBLE;
        // INVISIBLE rather than GONE keeps the overlay's space, so the cover layout does not
        // shift.
        lyrics.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

        // A new listener replaces the old one on each toggle. It stops the outer page scroller
        // from taking the touch and returns false, so the lyrics view still scrolls itself.
        lyrics.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ScrollView scrollView = (ScrollView) findViewById(R.id.mainScroller);
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }


    /**
     * Created together on the first blur by setRenderScript, and the context is destroyed in
     * onDestroy.
     */
    RenderScript rs;
    ScriptIntrinsicBlur scriptIntrinsicBlur;

    private Bitmap blurIt(Bitmap mBitmapToBlur) {

        // With blur turned off in settings, the bitmap is returned untouched.
        if (!Util.isBlurEnabled(this))
            return mBitmapToBlur;

        Bitmap bitmap;
        try {
            // Halving both sides, for example 800x800 to 400x400, cuts the blur work to a quarter;
            // the result stays at half size.
            mBitmapToBlur = Bitmap.createScaledBitmap(mBitmapToBlur, mBitmapToBlur.getWidth() / 2, mBitmapToBlur.getHeight() / 2, false);
            Bitmap inputBitmap = mBitmapToBlur;

            // The output has the same size and config as the scaled input, so the blur writes into
            // it pixel for pixel.
            bitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());

            // The RenderScript context and blur script are created once, on first use, and reused
            // for later tracks until onDestroy; each blur's allocations are released after it.
            if (!set) {
                setRenderScript();
            }

            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, bitmap);

            scriptIntrinsicBlur.setInput(tmpIn);
            scriptIntrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(bitmap);
            tmpIn.destroy();
            tmpOut.destroy();
        } catch (Exception e) {
            // On any failure the unblurred bitmap is returned: half-size if scaling succeeded,
            // otherwise the input.
            System.gc();
            bitmap = mBitmapToBlur;
            Crashlytics.setBool("Orgial_Bitmap", true);
            Crashlytics.logException(e);
        }

        return bitmap;
    }

    /**
     * True once setRenderScript has run; blurIt checks it to create the script only once.
     */
    boolean set = false;

    private void setRenderScript() {
        set = true;
        rs = RenderScript.create(this);
        // Element.U8_4 means four bytes per pixel, which matches the ARGB_8888 copy made in
        // setBackgroundBitmap; radius 10 is applied to every blur.
        scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setRadius(10);
    }


    private void setList() {

        final ListView listView = (ListView) findViewById(R.id.list);

        try {

            final List<Track> q = GPQ.getInstance().getQueue();
            // The index marks the row of the current track in the adapter.
            int index = GPQ.getInstance().getIndex();

            // The adapter gets its own copy, which loses the rows deleted from it. That copy is what
            // a click passes back to setQueue, so a row's position points at the tapped track.
            List<Track> temp = new LinkedList<>();

            for (Track track : q) {
                temp.add(track);
            }


            ItemsListAdapter listAdapter = new ItemsListAdapter(this, temp, index, ItemsListAdapter.UNDER_PLAYER, new ItemClickCallback() {

                @Override
                public void onclick(int pos) {

                    // Selecting a row resets the queue to the list as shown, with the chosen
                    // position.
                    GPQ.getInstance().setQueue(temp, pos);

                    // On a page that follows playback, the chosen queue becomes the playing queue
                    // and plays; otherwise only this page redraws at the chosen track, without
                    // playing it.
                    if (isSame) {
                        GPQ.getInstance(true).copyIt(GPQ.getInstance());
                        PlaybackManager.get().play();

                    } else
                        setPlayQueue();
                }

                @Override
                public boolean onTryToRemove(Track t) {
                    // Called by the adapter before removing a row; returns false for the track on
                    // screen and true for any other.
                    return t.getId() !=visibleTrack.getId();
                }
            });

            listView.setAdapter(listAdapter);

            // The list height is fixed to fit every row, so the outer scroller scrolls the whole
            // page; for example, 5 tracks with 64 px rows and 1 px dividers give 325 px. It counts
            // the shown queue, not the adapter's copy.
            listView.getLayoutParams().height = (GPQ.getInstance().getQueue().size() * (getResources().getDimensionPixelOffset(R.dimen.list_item_height) + getResources().getDimensionPixelOffset(R.dimen.list_divider)));

        } catch (Exception exp) {
            // If anything above fails, the list collapses to zero height.
            listView.getLayoutParams().height = 0;
        }

    }

    private void setViewCount(int count) {

        String cnt = Util.getCountString(count);

        // The suffix is added only to a non-empty count string, so a blank count stays blank.
        if (!cnt.equals(""))
            cnt += " Play";

        viewCount.setText(cnt);
    }


    private void setLikeCount(int count) {

        TextView likeCount = (TextView) findViewById(R.id.likeCount);

        likeCount.setText(Util.getCountString(count));
    }

    private void changeLikeCount(boolean plus) {

        try {
            TextView likeCount = (TextView) findViewById(R.id.likeCount);

            // A blank count is zero (getCountString leaves 0 blank). Any other label text that
            // Integer.parseInt rejects leaves the count unchanged; the exception is only printed.
            String shown = likeCount.getText().toString();
            // For example, "12" becomes 13 on a like and 11 on an undo; the result is written as a
            // plain integer, not through getCountString.
            int lastCount = shown.isEmpty() ? 0 : Integer.parseInt(shown);

            if (plus)
                lastCount += 1;
            else
                lastCount -= 1;

            likeCount.setText(lastCount + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPage() {


        // One listener serves every button: it animates the tapped view, then switches on its id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Util.animateView(v);

                switch (v.getId()) {

                    case R.id.arrow:

                        // BasePlayerActivity.super calls BaseActivity's onBackPressed, bypassing
                        // any override in this class or a subclass.
                        BasePlayerActivity.super.onBackPressed();


                        break;
                    case R.id.comment:

                        // The comments page gets the name, artist and id of the shown track, the
                        // id as a string.
                        Intent intent = new Intent(BasePlayerActivity.this, CommentsActivity.class);
                        intent.putExtra(BundleData.KEY_TRACK, getCurrentTrack().getName());
                        intent.putExtra("artist", getCurrentTrack().getArtist());
                        intent.putExtra("sid", String.valueOf(getCurrentTrack().getId()));
                        startActivity(intent);


                        break;
                    case R.id.overflow:

                        showMenu();

                        break;
                    case R.id.lyrics:

                        toggleLyrics();

                        break;
                    case R.id.like:

                        onLikeClicked();

                        break;
                    case R.id.shuffle:

                        onShuffleClicked();

                        break;
                    case R.id.repeat:

                        onRepeatClicked();

                        break;

                    case R.id.play_pause:

                        onActionButtonClicked();

                        break;
                    case R.id.previous:

                        previousPage();

                        break;

                    case R.id.next:

                        nextPage();

                        break;
                }
            }
        };

        tracker = (SeekBar) findViewById(R.id.tracker);
        volume = (SeekBar) findViewById(R.id.volume);
        total = (TextView) findViewById(R.id.total);
        current = (TextView) findViewById(R.id.current);
        arrow = (ImageView) findViewById(R.id.arrow);
        overflow = (ImageView) findViewById(R.id.overflow);
        lyrics = (ImageView) findViewById(R.id.lyrics);
        comment = (ImageView) findViewById(R.id.comment);
        playPause = (ImageView) findViewById(R.id.play_pause);
        previous = (ImageView) findViewById(R.id.previous);
        next = (ImageView) findViewById(R.id.next);
        like = (ImageView) findViewById(R.id.like);
        viewCount = (TextView) findViewById(R.id.viewCount);

        comment.setOnClickListener(listener);
        lyrics.setOnClickListener(listener);
        overflow.setOnClickListener(listener);
        arrow.setOnClickListener(listener);
        playPause.setOnClickListener(listener);
        previous.setOnClickListener(listener);
        next.setOnClickListener(listener);
        like.setOnClickListener(listener);

        shuffle = (ImageView) findViewById(R.id.shuffle);
        repeat = (ImageView) findViewById(R.id.repeat);

        updateRepeatAndShuffleUI();

        shuffle.setOnClickListener(listener);
        repeat.setOnClickListener(listener);


        TextView lyricsTextView = (TextView) findViewById(R.id.lyricsTextView);
        lyricsTextView.setTypeface(Util.getPrimaryTypeFace(this));

        // The tint setters exist from API 21; older devices keep the default seek bar look.
        if (Build.VERSION.SDK_INT >= 21) {
            tracker.setThumbTintList(getResources().getColorStateList(R.color.tracker_color));
            tracker.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            tracker.setProgressBackgroundTintList(getResources().getColorStateList(R.color.indicator_default));
            tracker.setProgressTintList(getResources().getColorStateList(R.color.tracker_color));

            volume.setThumbTintList(getResources().getColorStateList(R.color.tracker_color));
            volume.setThumbTintMode(PorterDuff.Mode.SRC_IN);
            volume.setProgressBackgroundTintList(getResources().getColorStateList(R.color.indicator_default));
            volume.setProgressTintList(getResources().getColorStateList(R.color.tracker_color));
        }

        tracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Programmatic setProgress from setTracker also lands here with fromUser false,
                // and then only the time label changes; only a drag by the user seeks.
                if (fromUser) {

                    PlaybackManager.get().seekTo(progress);

                }

                // The null check guards the label, which is bound a few lines above, before this
                // listener can run.
                if (current != null)
                    current.setText(Util.getTimeFormatted(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
            }
        });


        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the music stream's volume index range, starting at the current index.
        volume.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from onKeyEvent also fires this, so key presses reach
                // PlaybackManager the same way drags do.
                onVolumeChanged(progress, seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void onVolumeChanged(int progress, int max) {

        // Forwards the raw stream index; max plays no part here.
        PlaybackManager.get().setVolume(progress);
    }

    private void setMenu() {

        // Four items are appended in this order: artist page, share, download, add to playlist.
        // Each hides the menu before acting.
        addMenuItem("صفحه هنرمند", R.drawable.person, new View.OnClickListener() {
            public void onClick(View v) {

                Util.animateView(v);
                hideMenu();
                openArtistPage();

            }
        });
        addMenuItem("اشتراک گذاری", R.drawable.share, new View.OnClickListener() {
            public void onClick(View v) {

                Util.animateView(v);
                hideMenu();
                onShareClicked();
            }
        });
        addMenuItem("دانلود", R.drawable.download, new View.OnClickListener() {
            public void onClick(View v) {

                Util.animateView(v);
                hideMenu();
                onDownload();
            }
        });
        addMenuItem("اضافه کردن به لیست پخش", R.drawable.playlist, new View.OnClickListener() {
            public void onClick(View v) {

                Util.animateView(v);
                hideMenu();
                addToPlayList();
            }
        });
    }

    private void addMenuItem(String title, int id, View.OnClickListener listener) {
        LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
        // Inflated without a parent, then appended at the end, so the order of calls is the order
        // shown.
        View menuItem = getLayoutInflater().inflate(R.layout.menu_item, null);
        TextView titleView = (TextView) menuItem.findViewById(R.id.title);
        ImageView imageView = (ImageView) menuItem.findViewById(R.id.image);

        titleView.setText(title);
        imageView.setImageResource(id);

        titleView.setTypeface(Util.getPrimaryTypeFace(this));

        menuItem.setOnClickListener(listener);
        menu.addView(menuItem);
    }

    private void showMenu() {

        // The local is true when the menu is currently GONE, so the call toggles it between GONE
        // and VISIBLE.
        boolean visible = findViewById(R.id.menu).getVisibility() == View.GONE;
        if (visible)
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.menu).setVisibility(View.GONE);
    }

    private void hideMenu() {
        findViewById(R.id.menu).setVisibility(View.GONE);
    }


    private void setTracker(int time, int max) {

        // Max is set before progress because a SeekBar clamps progress to its current max; setting
        // 5000 against an old max of 0 would stick at 0.
        tracker.setMax(max);
        tracker.setProgress(time);

        total.setText(Util.getTimeFormatted(max));
        current.setText(Util.getTimeFormatted(time));

    }


    protected void setStatus(int status) {

        int id = status == PLAYING ? R.drawable.pause : R.drawable.play;

        // Guards calls that arrive before setupPage binds the button.
        if (playPause != null)
            playPause.setImageResource(id);

    }


    protected Track getCurrentTrack() {
        // Reads the shown queue, which need not be the playing one when isSame is false.
        return GPQ.getInstance().getCurrentTrack();
    }


    private void setCurrentTrack() throws Exception {

        // Step order matters: the toolbar and like flag reset first, the track is read at the
        // index, and visibleTrack is set before any callback can compare against it.
        resetToolbar();

        alreadyLiked = false;

        // Throws when the index is outside the queue; setPlayQueue catches it.
        Track playing = GPQ.getInstance().getQueue().get(GPQ.getInstance().getIndex());
        visibleTrack = playing;

        handlePlayerStatus();

        updateRelateds(playing);
        // When a cached detail exists, handleDetails writes its lyrics, and setLyrics then
        // overwrites them with the track's own; a detail that arrives later overwrites them again.
        handleDetails(playing);
        setLyrics(playing);
        handleBackground(playing);
    }


    private void handlePlayerStatus() {

        // A page that does not follow playback always shows the play icon.
        if (!isSame) {
            setStatus(PAUSED);
        } else {

            try {
                // 3 is the value of PlaybackStateCompat.STATE_PLAYING. The pause icon shows only
                // when the service is playing and its song id matches the shown track; a null
                // service or song lands in the catch and shows play.
                if (PlaybackManager.get().getService().getState() != 3) {
                    setStatus(PAUSED);
                } else if (PlaybackManager.get().getCurrentSong().getId() == GPQ.getInstance().getCurrentTrack().getId())
                    setStatus(PLAYING);
                else
                    setStatus(PAUSED);
            } catch (Exception exp) {
                setStatus(PAUSED);
            }
        }

    }

    private void handleBackground(Track playing) {

        final ImageView image = (ImageView) findViewById(R.id.image);

        // Loads the cover at a size chosen from the stored player width, with a default image
        // until it arrives.
        Util.setImage(Util.getAppropriateCoverFromTrack(playing, SizeKeeper.getPlayerWidth(this)), image, R.drawable.def_music, null);

        try {

            WeakReference<SquareImageView> imageReference = new WeakReference<SquareImageView>((SquareImageView) findViewById(R.id.image));
            SquareImageView squareImage = imageReference.get();

            // The callback runs when an image is set later; it blurs it only if its id still
            // matches the current track, so a late image for an earlier track is not used as the
            // background.
            Bitmap bitmap = ((BitmapDrawable) squareImage.getDrawable(new OnImageBitmapSet() {
                @Override
                public void onSet(Bitmap bmp, int id) {


                    if (id == getCurrentTrack().getId())

                        setBackgroundBitmap(bmp, getCurrentTrack().getId());
                    else {
                        Log.d("the_trick" , "yes");
                    }
                }
            }, getCurrentTrack().getId())).getBitmap();

            // The immediate path blurs whatever bitmap the cover holds now; a missing or
            // non-bitmap drawable throws, and the background is left as it was.
            setBackgroundBitmap(bitmap, getCurrentTrack().getId());

        } catch (Exception exp) {

        }

    }

    private void handleDetails(Track playing) {

        TrackDetailManager detailManager = TrackDetailManager.getInstance();

        FullTrackDetail trackDetail;

        // A cached detail is applied at once; otherwise both counts are set from -1, and a detail
        // arriving through the callback goes through onTrackDetailFetch, which drops it if the
        // track changed.
        trackDetail = detailManager.hasItem(playing.getId(), false, new OnTrackDetailFetched() {
            @Override
            public void onFetched(FullTrackDetail detail) {
                onTrackDetailFetch(detail);
            }
        });

        if (trackDetail != null)
            setDetail(trackDetail);
        else {
            setLikeCount(-1);
            setViewCount(-1);
        }

        // Gray is restored first, so a liked previous track does not leave the heart red.
        setLikeColor(R.color.gray);
        if (detailManager.seeIfSongLiked(playing.getId() + "")) {
            alreadyLiked = true;
            setLikeColor(R.color.red);
        }
    }

    private void setLyrics(Track playing) {

        TextView lyrics = (TextView) findViewById(R.id.lyricsTextView);


        // Only null is replaced by the placeholder text here; setDetail also replaces an empty
        // string.
        if (playing.getLyrics() != null) {
            lyrics.setText(playing.getLyrics());
        } else {
            lyrics.setText("متن آهنگ موجود نیست");
        }

    }

    private void setIsSame(boolean isSame) {
        this.isSame = isSame;

        // The four controls are dimmed to 0.2 alpha when the page does not follow playback; their
        // handlers check isSame separately.
        if (isSame) {
            findViewById(R.id.next).setAlpha(1f);
            findViewById(R.id.previous).setAlpha(1f);
            findViewById(R.id.shuffle).setAlpha(1f);
            findViewById(R.id.repeat).setAlpha(1f);
        } else {
            findViewById(R.id.next).setAlpha(.2f);
            findViewById(R.id.previous).setAlpha(.2f);
            findViewById(R.id.shuffle).setAlpha(.2f);
            findViewById(R.id.repeat).setAlpha(.2f);
        }

    }

    private void resetToolbar() {
        Track current = getCurrentTrack();

        List<Track> playingQueue = GPQ.getInstance(true).getQueue();

        // When this page shows another queue while something is playing, the toolbar gets an image
        // that jumps to the playing song; otherwise the image is hidden.
        if (!isSame && (playingQueue != null && playingQueue.size() != 0)) {

            ImageView image = setToolbar()
                    .setPrimaryTitle(current.getName())
                    .setSecondaryTitle(current.getArtist())
                    .setSecondaryClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            openArtistPage();
                        }
                    })
                    .setImage(R.drawable.music, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The shown queue becomes just the playing song, and a new player page
                            // opened with KEY_IS_SAME true replaces this one.
                            List<Track> onequeue = new ArrayList<Track>();
                            onequeue.add(PlaybackManager.get().getCurrentSong());
                            GPQ.getInstance().setQueue(onequeue, 0);
                            Intent intent = new Intent(BasePlayerActivity.this, PlayerActivity.class);
                            intent.putExtra(BundleData.KEY_IS_SAME, true);
                            startActivity(intent);
                            finish();
                        }
                    });

            Util.setImage(PlaybackManager.get().getCurrentTrack().getImageAddress(), image, R.drawable.music, null);

        } else
            setToolbar()
                    .setPrimaryTitle(current.getName())
                    .setSecondaryTitle(current.getArtist())
                    .setSecondaryClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            openArtistPage();
                        }
                    })
                    .hideImage();

    }

    /**
     * True when the page follows the playing queue; it is set from the KEY_IS_SAME extra, and by
     * onActionButtonClicked when play starts here.
     */
    boolean isSame = false;

    private void setBackgroundBitmap(Bitmap bitmap, int id) {

        // The blur works on a mutable ARGB_8888 copy, which matches the four-byte script element
        // and leaves the bitmap the cover shows untouched.
        Bitmap bitmap2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        bitmap2 = blurIt(bitmap2);

        // The blurred bitmap and its track id are stored in Util's static fields, where other code
        // can read them.
        Util.blurredId = id;
        Util.blurred = bitmap2;

        ImageView cover = (ImageView) findViewById(R.id.background_image);
        cover.setImageBitmap(bitmap2);
    }

    private void addToPlayList() {

        Intent intent = new Intent(this, MyTracksActivity.class);
        intent.putExtra(BundleData.KEY_MODE, BundleData.SELECT_PLAY_LIST);
        // The track itself rides in the intent, with the mode telling MyTracksActivity to pick a
        // playlist.
        intent.putExtra(BundleData.KEY_TRACK, getCurrentTrack());
        startActivity(intent);

    }

    /**
     * Per instance, so logs carry the subclass's simple name.
     */
    public final String TAG = getClass().getSimpleName();


    private void openArtistPage() {
        Intent intent = new Intent(this, ArtistActivity.class);
        // The artist id is sent as a string under the key "aid".
        intent.putExtra("aid", String.valueOf(getCurrentTrack().getAid()));
        startActivity(intent);
    }

    protected void showBuffering() {

        findViewById(R.id.buffering).setVisibility(View.VISIBLE);
    }

    protected void hideBuffering() {

        findViewById(R.id.buffering).setVisibility(View.INVISIBLE);
    }

    protected void onShareClicked() {

        TrackDetailManager detailManager = TrackDetailManager.getInstance();

        FullTrackDetail trackDetail;

        // A cached detail shares at once; otherwise the share happens when the detail is fetched,
        // using the track current at that moment.
        trackDetail = detailManager.hasItem(getCurrentTrack().getId(), false, new OnTrackDetailFetched() {
            @Override

            public void onFetched(FullTrackDetail detail) {
                doShare(detail, getCurrentTrack());
            }
        });

        if (trackDetail != null) {
            doShare(trackDetail, getCurrentTrack());
        }


    }

    private void doShare(FullTrackDetail trackDetail, Track currentTrack) {
        String sharedText;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The text is the track and artist line, the detail's share link, then a fixed store link.
        StringBuilder builder = new StringBuilder();

        builder.append(" ترانه " + getCurrentTrack().getName() + " از " + currentTrack.getArtist()).append("\n");
        builder.append(trackDetail.shareLink).append("\n \n ");
        builder.append("https://appstore.example/app/com.example.player/");

        sharedText = builder.toString();

        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    protected void onDownload() {

        Downloader.onDownloadAudio(this, findViewById(android.R.id.content), getCurrentTrack());

    }

    protected void onActionButtonClicked() {

        // Does nothing until the playback service exists.
        if (PlaybackManager.get().getService() != null) {
            if (PlaybackManager.get().getService().getState() == PlaybackStateCompat.STATE_BUFFERING) {
                // A tap while buffering stops playback instead of pausing it.
                PlaybackManager.get().stop();
                setStatus(PAUSED);
            } else if (PlaybackManager.get().getService().getState() == PlaybackStateCompat.STATE_PLAYING) {
                if (PlaybackManager.get().getCurrentSong().getId() == GPQ.getInstance().getCurrentTrack().getId()) {
                    setStatus(PAUSED);
                    PlaybackManager.get().pause();
                } else {
                    // A different track is playing, so the shown queue replaces the playing one
                    // and the page starts following playback.
                    GPQ.getInstance(true).copyIt(GPQ.getInstance());
                    setIsSame(true);
                    PlaybackManager.get().play();
                }
            } else {

                GPQ.getInstance(true).copyIt(GPQ.getInstance());
                setIsSame(true);
                PlaybackManager.get().play();
                // The pause icon is set at once rather than waiting for the state callback.
                setStatus(PLAYING);
            }

            // isSame may have just changed, which decides whether the toolbar shows the jump
            // image.
            resetToolbar();
        }
    }


    @Override
    protected void onDestroy() {
        // A closed page no longer follows playback, so it no longer changes the shown queue.
        PlaybackManager.get().unregisterListener(this);
        // rs exists only if a blur ran.
        if (rs != null)
            rs.destroy();
        super.onDestroy();
    }

    /**
     * Stores nothing and skips super, so no view state is kept for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    protected void onLikeClicked() {
        // Liking is one-way here. The icon and count change before the request is sent, and only a
        // successful response records the like, for the track that was tapped, in the local store.
        // A failed request undoes the icon and count while that track is shown, so it can be tapped
        // again.
        if (!alreadyLiked) {
            alreadyLiked = true;

            setLikeColor(R.color.red);
            changeLikeCount(true);

            final String id = String.valueOf(getCurrentTrack().getId());
            App.getRestClient().getLorvavioAPI().doLikeSong(id, new Callback<FullTrackDetail>() {
                @Override
                public void success(FullTrackDetail t, Response response) {
                    TrackDetailManager.getInstance().addLikeToDb(id);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (id.equals(String.valueOf(getCurrentTrack().getId()))) {
                        alreadyLiked = false;
                        setLikeColor(R.color.gray);
                        changeLikeCount(false);
                    }
                }
            });
        }
    }

    /**
     * The parameter is any color resource id. mutate() keeps the tint on this drawable alone, not
     * on others sharing its state.
     */
    private void setLikeColor(int red) {

        ImageView image = (ImageView) findViewById(R.id.like);

        Drawable mDrawable = image.getDrawable().mutate();
        mDrawable.setColorFilter(getResources().getColor(red), PorterDuff.Mode.SRC_IN);

    }

    private void check() {

        // While isnotif is true, the first check only clears the flag, so the one-track queue
        // being loaded is not replaced.
        if (!isnotif) {

            if (isSame) {
                // The playing queue is copied in on every call, but the page redraws only when its
                // current track differs from the one on screen.
                GPQ.getInstance().copyIt(GPQ.getInstance(true));
                if (GPQ.getInstance().getCurrentTrack() != null)
                    if (visibleTrack != null)
                        if (visibleTrack.getId() != GPQ.getInstance().getCurrentTrack().getId())
                            setPlayQueue();

            }
        } else isnotif = false;
    }

    @Override
    public void onTrackChanged(int mode) {

        // mode is not read; check() redraws if the page follows playback, and the tracker drops to
        // 0 until the next poll.
        check();

        resetToolbar();

        setTracker(0, 0);

    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {

        // State changes count only when nothing is playing or the playing track is the one shown,
        // so another track's state does not change this page's icon.
        if (PlaybackManager.get().getCurrentTrack() == null || GPQ.getInstance().getCurrentTrack().getId() == PlaybackManager.get().getCurrentTrack().getId()) {
            check();

            if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                hideBuffering();
                setStatus(PLAYING);
            } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                hideBuffering();
                setStatus(PAUSED);
            } else if (state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                // Any other state hides the spinner and leaves the icon as it is.
                showBuffering();
            } else hideBuffering();
        }
    }

    public void onTrackDetailFetch(FullTrackDetail detail) {

        // A detail for a track no longer shown is ignored.
        if (detail.getTrackId() == getCurrentTrack().getId())
            setDetail(detail);
    }

    private void setDetail(FullTrackDetail detail) {

        setLikeCount(detail.getLikeCount());
        setViewCount(detail.getViews());

        TextView lyrics = (TextView) findViewById(R.id.lyricsTextView);

        if (lyrics != null) {

            String lyricsText = detail.lyrics;
            // Null or empty lyrics show the placeholder text.
            if (lyricsText == null || lyricsText.equals(""))
                lyricsText = "متن آهنگ موجود نیست";

            lyrics.setText(lyricsText);
        }
    }

    public boolean onKeyEvent(KeyEvent event) {
        boolean check = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                // Volume up and down step the bar by one index, clamped to 0..max; for example,
                // with max 15, up at 15 stays 15. The bar's listener forwards the value.
                int cur = volume.getProgress() + 1;

                if (cur > volume.getMax())
                    cur = volume.getMax();

                volume.setProgress(cur);
                check = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:


                cur = volume.getProgress() - 1;

                if (cur < 0)
                    cur = 0;

                volume.setProgress(cur);
                check = true;
                break;
        }
        return check;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys are consumed here and never reach super; every other key goes to the default
        // handling.
        return onKeyEvent(event) || super.onKeyDown(keyCode, event);
    }
}
