package com.lorvavio.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvavio.PlaylistManager;
import com.lorvavio.model.Track;

/**
 * Hears the system's DOWNLOAD_COMPLETE: the queued track with that download id moves from the
 * download queue into the downloaded list.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        for (Track track : PlaylistManager.getInstance().getDownloadQueue()) {
            if (track.getDownload_id() == id) {
                PlaylistManager.getInstance().getDownloadQueue().remove(track);
                PlaylistManager.getInstance().putSongInOfflines(track);
                return;
            }
        }
    }
}
