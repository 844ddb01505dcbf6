/*
 * Shows a list of tracks in one of three modes taken from KEY_MODE: a stored playlist chosen by
 * id, the downloaded tracks, or the player's current queue from GPQ. onCreate picks the track
 * source and the row to scroll to, and builds an ItemsListAdapter whose callback removes tracks
 * from the stored playlist. It then sets a toolbar that differs per mode. In playlist mode the
 * toolbar's delete action removes the playlist and returns DELETED to the caller, which
 * PlayListsActivity uses to rebuild its list. Back in queue mode returns to PlayerActivity.
 */
package com.lorvavio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavio.adapters.ItemsListAdapter;
import com.lorvavio.base_activity.BaseActivity;
import com.lorvavio.callback.ItemClickCallback;
import com.lorvavio.model.PlayList;
import com.lorvavio.model.Track;
import com.lorvavio.player.GPQ;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

import java.util.LinkedList;
import java.util.List;

public class PlayingQueue extends BaseActivity {

    public final String TAG = getClass().getSimpleName();
    /**
     * VALUE_PLAY_LIST is the default. Any value other than the playlist and offline modes is
     * handled as the playing queue.
     */
    int mode;
    /**
     * Stays null in queue mode. The toolbar branches for the playlist and offline modes read its
     * name.
     */
    PlayList currentPlayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(BundleData.KEY_MODE, BundleData.VALUE_PLAY_LIST);
        // -1 marks a missing id, and the remove callback then leaves storage untouched.
        final long playListId = getIntent().getLongExtra(BundleData.KEY_ID, -1L);
        // The window feature and fullscreen flags are set before setContentView, because
        // requestWindowFeature has to come before any content is added.
        if (mode == BundleData.VALUE_PLAYING_QUEUE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_playing_queue);
        ListView listView = (ListView) findViewById(R.id.list);

        // Holds -1 in the playlist and offline modes and the queue's current index otherwise.
        // adapterType stays PLAY_LIST_ITEMS in every branch.
        int position = -1;
        int adapterType = ItemsListAdapter.PLAY_LIST_ITEMS;
        // Starts as an empty list, so a missing playlist, or one with no track list, still gives
        // the adapter a list.
        List<Track> trackList = new LinkedList<>();

        if (mode == BundleData.VALUE_PLAY_LIST) {
            position = -1;
            currentPlayList = PlaylistManager.getInstance().getPlaylistByID(playListId);
            if (currentPlayList != null && currentPlayList.getTracks() != null) {
                trackList = currentPlayList.getTracks();
            }
            adapterType = ItemsListAdapter.PLAY_LIST_ITEMS;
        } else if (mode == BundleData.VALUE_OFFLINE_LIST) {
            position = -1;
            currentPlayList = PlaylistManager.getInstance().getOfflinePlayList();
            if (currentPlayList != null && currentPlayList.getTracks() != null) {
                trackList = currentPlayList.getTracks();
            }
            adapterType = ItemsListAdapter.PLAY_LIST_ITEMS;
        } else {
            // Queue mode shows GPQ's list and marks its current index.
            trackList = GPQ.getInstance().getQueue();
            position = GPQ.getInstance().getIndex();
        }


        TextView statusTextView = (TextView) findViewById(R.id.status);
        statusTextView.setTypeface(Util.getPrimaryTypeFace(this));

        // The status view stays visible only when the list is null or empty.
        if (trackList != null && trackList.size() > 0)
            hideStatusView();


        ItemsListAdapter adapter = new ItemsListAdapter<Track>(this, trackList, position, adapterType, new ItemClickCallback() {
            @Override
            public void onclick(int position) {
            }

            // The track is removed from the stored playlist only in playlist mode with a real id.
            // The callback returns false in every mode.
            @Override
            public boolean onTryToRemove(Track track) {

                if (mode == BundleData.VALUE_PLAY_LIST) {
                    if (playListId != -1L) {
                        Log.d(TAG, "onTryToRemove: nth happends?!");

                        PlaylistManager.getInstance().removeTrackFromPlaylist(playListId, track);
                        PlaylistManager.getInstance().removeTrackFromPlaylist(playListId, track);
                    }
                }

                return false;
            }
        });
        listView.setAdapter(adapter);

        // Scrolls so that the row at position starts half a row height below the top of the list.
        // For example, with a 64px item height the current track sits 32px down.
        listView.setSelectionFromTop(position, getResources().getDimensionPixelOffset(R.dimen.list_item_height) / 2);
        if (mode == BundleData.VALUE_PLAYING_QUEUE) {
            setToolbar().setPrimaryTitle("قطعات در حال پخش").setBackground(getResources().getColor(R.color.default_background));
        } else if (mode == BundleData.VALUE_OFFLINE_LIST) {

            // The menu icon is added only when the caller set KEY_REDIRECT.
            boolean fromDownloadingPage = getIntent().getBooleanExtra(BundleData.KEY_REDIRECT, false);

            if (fromDownloadingPage) {
                setToolbar().setPrimaryTitle(currentPlayList.getName()).setMenuIcon().setBackground(getResources().getColor(R.color.default_background));
            } else {
                setToolbar().setPrimaryTitle(currentPlayList.getName()).setBackground(getResources().getColor(R.color.default_background));
            }

        } else {
            // Playlist mode adds a delete icon that asks for confirmation before removing the
            // playlist.
            setToolbar().setPrimaryTitle(currentPlayList.getName()).setBackground(getResources().getColor(R.color.default_background)).setImage(R.drawable.ic_delete_white_2x, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder;

                    AppCompatTextView textView = new AppCompatTextView(PlayingQueue.this);
                    textView.setTextSize(16);
                    textView.setText(getString(R.string.playlist_remove_confirm));
                    // The dialog is not cancelable, so it closes only through one of its two
                    // buttons. The text view gets 50px of spacing at the sides and 30px above and
                    // below.
                    builder = new AlertDialog.Builder(PlayingQueue.this).setView(textView, 50, 30, 50, 30).setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The playlist is removed, DELETED is set, and the screen finishes, in
                            // that order, so the caller's onActivityResult sees the deletion and
                            // rebuilds its list.
                            PlaylistManager.getInstance().removePlayList(currentPlayList.getPid());
                            setResult(BundleData.DELETED);
                            finish();
                        }
                    }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setCancelable(false);
                    builder.create().show();

                }
            });
        }


    }

    private void hideStatusView() {
        findViewById(R.id.status).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In queue mode, back opens PlayerActivity with a fade and closes this screen. Other modes
        // use the default back behaviour.
        if (mode == BundleData.VALUE_PLAYING_QUEUE) {
            startActivity(new Intent(this, PlayerActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
