/*
 * Keeps playlists and downloaded tracks in Hawk storage, plus a download queue held in memory,
 * behind one instance created eagerly. Each playlist is stored as a PlayList under
 * KEY_PLAYLIST_PREFIX followed by its id. A separate map from id to title under KEY_GETPLAYLISTS
 * lists all playlists, and addPlaylist and removePlayList update both. Track edits read the stored
 * PlayList, change its track list and write it back. Downloaded tracks live in one list under
 * KEY_OFFLINES.
 */
package com.lorvavio;

import android.os.Environment;
import android.util.Log;

import com.lorvavio.model.PlayList;
import com.lorvavio.model.Track;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistManager {

    private static PlaylistManager instance = new PlaylistManager();

    public static PlaylistManager getInstance() {
        return instance;
    }

    public final String TAG = getClass().getSimpleName();

    /**
     * Held only in memory, so it is empty again after the process restarts.
     */
    private List<Track> downloadQueue = new ArrayList<>();

    public List<Track> getDownloadQueue() {
        return downloadQueue;
    }

    public void putSongInDlQueue(Track song) {
        downloadQueue.add(song);
    }

    public HashMap<Long, String> getAllPlaylists() {
        return Hawk.get(GeneralValues.KEY_GETPLAYLISTS);
    }

    /**
     * The id is the current time in milliseconds and serves both as pid and as part of the storage
     * key: id 12345 is stored under KEY_PLAYLIST_PREFIX followed by "12345". The title map must
     * already be stored, because the method writes into the map it reads.
     */
    public long addPlaylist(String title) {

        PlayList playList = new PlayList();
        playList.setName(title);
        long currentTime = System.currentTimeMillis();
        playList.setPid(currentTime);

        Hawk.put(GeneralValues.KEY_PLAYLIST_PREFIX + String.valueOf(currentTime), playList);

        HashMap<Long, String> allPlaylist = getAllPlaylists();
        allPlaylist.put(currentTime, title);
        Hawk.put(GeneralValues.KEY_GETPLAYLISTS, allPlaylist);

        return currentTime;
    }

    /**
     * Does nothing when no playlist is stored under that id. Otherwise it drops both the PlayList
     * entry and its entry in the title map.
     */
    public void removePlayList(long pid) {
        if (Hawk.contains(GeneralValues.KEY_PLAYLIST_PREFIX + String.valueOf(pid))) {

            Hawk.remove(GeneralValues.KEY_PLAYLIST_PREFIX + String.valueOf(pid));

            HashMap<Long, String> allPlaylist = Hawk.get(GeneralValues.KEY_GETPLAYLISTS);
            allPlaylist.remove(pid);
            Hawk.put(GeneralValues.KEY_GETPLAYLISTS, allPlaylist);

        }
    }

    public PlayList getPlaylistByID(long pid) {
        return Hawk.get(GeneralValues.KEY_PLAYLIST_PREFIX + String.valueOf(pid));
    }


    /**
     * Expects a stored playlist with a non-null track list. The track is appended, so the same
     * track can appear more than once.
     */
    public void addTrackToPlaylist(long pid, Track track) {
        PlayList list = getPlaylistByID(pid);
        list.getTracks().add(track);
        Hawk.put(GeneralValues.KEY_PLAYLIST_PREFIX + String.valueOf(pid), list);
    }

    /**
     * Removes every track with a matching id. For example, ids [5, 7, 5] with track 5 end as [7],
     * and each remaining position is checked once. The list is written back even when nothing
     * matched.
     */
    public void removeTrackFromPlaylist(long pid, Track track) {
        PlayList list = getPlaylistByID(pid);

        for (int i = 0; i < list.getTracks().size(); i++) {
            Track t = list.getTracks().get(i);
            if (t.getId() == track.getId()) {
                boolean removed = list.getTracks().remove(t);
                // The next track now stands at i, so it is looked at next.
                i--;
                Log.w(TAG, "removeTrackFromPlaylist: removed ? " + removed);
            } else {
                Log.w(TAG, "removeTrackFromPlaylist: asan peida nashod !!");
            }
        }

        Hawk.put(GeneralValues.KEY_PLAYLIST_PREFIX + String.valueOf(pid), list);
    }


    /**
     * Builds a new PlayList with pid 0 and a fixed name from the list stored under KEY_OFFLINES,
     * which must already exist.
     */
    public PlayList getOfflinePlayList() {
        PlayList playList = new PlayList();

        List<Track> offlines = Hawk.get(GeneralValues.KEY_OFFLINES);

        Log.w("debofflines", "getting offline ~> size :" + offlines.size());
        // drop tracks whose downloaded file no longer exists
        for (int i = 0; i < offlines.size(); i++) {
            Track track = offlines.get(i);
            File file = new File(track.getLocalAddr());
            if (!file.exists()) {
                Log.e("debofflines", "nis dassan -> " + track.getName() + "  " + track.getLocalAddr());
                offlines.remove(track);
                i--;
            }
        }

        playList.setName("دانلود شده‌ها");

        playList.setPid(0);

        playList.setTracks(offlines);

        return playList;
    }


    public void putSongInOfflines(Track track) {

        List<Track> offlines = Hawk.get(GeneralValues.KEY_OFFLINES);

        // The local path is the public Downloads directory plus the file name from
        // Util.getTrackFileName.
        track.setLocalAddr(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + Util.getTrackFileName(track));

        // An earlier entry with the same id is removed and the track appended, so a track stored
        // again moves to the end of the list.
        for (int i = 0; i < offlines.size(); i++) {
            Track t = offlines.get(i);
            if (t.getId() == track.getId()) {
                offlines.remove(t);
            }
        }
        offlines.add(track);

        Log.e("debofflines", track.getName() + " : item added to list ~> new size : " + offlines.size());

        Hawk.put(GeneralValues.KEY_OFFLINES, offlines);

    }
}
