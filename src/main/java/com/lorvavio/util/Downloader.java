/*
 * Starts background downloads of a track through the system DownloadManager into the public
 * Downloads directory, under a name from Util.getTrackFileName, with a visible notification. Both
 * methods build the same request and show a short gray confirmation snackbar. doDownloadVideo
 * takes the source URL as an argument, while onDownloadAudio uses the track's own URL and also
 * adds the track to the PlaylistManager download queue. The id returned by enqueue is stored on
 * the track through setDownload_id.
 */
package com.lorvavio.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.lorvavio.PlaylistManager;
import com.lorvavio.R;
import com.lorvavio.model.Track;

public class Downloader {

    public static void doDownloadVideo(Context context, View view, Track track,
                                       String url) {
        // The snackbar is built up front but shown only after a successful enqueue.
        Snackbar snackBar = Snackbar.make(view,
                "دانلود شروع شد",
                Snackbar.LENGTH_SHORT);
        // Recoloring is best effort: any exception, such as the text view not being found, is
        // swallowed so the download still proceeds.
        try {
            ((TextView) snackBar.getView().findViewById(
                    R.id.snackbar_text)).setTextColor(context.getResources()
                    .getColor(R.color.gray));
        } catch (Exception e) {
        }
        DownloadManager downloadmanager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));

        request.setTitle(track.getName());
        request.setDescription(track.getArtist());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                Util.getTrackFileName(track));
        // Enqueue happens only when DownloadManagerResolver.resolve returns true. Otherwise no
        // snackbar is shown, nothing is queued, and the track's download id is left unchanged.
        if (DownloadManagerResolver.resolve(context)) {

            long refid = downloadmanager.enqueue(request);
            track.setDownload_id(refid);
            snackBar.show();
        }
    }

    public static void onDownloadAudio(Context context, View view,
                                       Track track) {
        Snackbar snackBar = Snackbar.make(view,
                "دانلود شروع شد",
                Snackbar.LENGTH_SHORT);
        try {
            ((TextView) snackBar.getView().findViewById(
                    R.id.snackbar_text)).setTextColor(context.getResources()
                    .getColor(R.color.gray));
        } catch (Exception e) {
        }
        DownloadManager downloadmanager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Unlike doDownloadVideo, the source here is the track's own URL, so the track must carry
        // one.
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(track.getUrl()));

        request.setTitle(track.getName());
        request.setDescription(track.getArtist());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                Util.getTrackFileName(track));
        if (DownloadManagerResolver.resolve(context)) {

            long refid = downloadmanager.enqueue(request);
            track.setDownload_id(refid);
            // Only audio downloads are recorded in the PlaylistManager download queue, and only
            // after the track already holds its new download id.
            PlaylistManager.getInstance().putSongInDlQueue(track);
            snackBar.show();
        }
    }
}
