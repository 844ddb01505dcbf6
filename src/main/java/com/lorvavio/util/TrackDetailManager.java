/*
 * Keeps an in-memory list of track details behind a single shared instance and records liked and
 * disliked song ids in Hawk storage. hasItem looks up a detail by track id; on a miss it asks the
 * server for song or video stats and passes the result only to the caller's callback. Each like
 * and dislike method reads the whole list from Hawk, changes it and writes it back. They rely on
 * App.onCreate having stored empty lists under those keys.
 */
package com.lorvavio.util;

import com.lorvavio.callback.OnTrackDetailFetched;
import com.lorvavio.model.FullTrackDetail;
import com.lorvavio.model.Track;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackDetailManager {

    private static TrackDetailManager manager = new TrackDetailManager();

    /**
     * setDetails can replace this list wholesale, even with null, which the scan in hasItem
     * tolerates.
     */
    private List<FullTrackDetail> details = new ArrayList<>();

    public static FullTrackDetail getTrackDetail(Track track) {
        return null;
    }

    public List<FullTrackDetail> getDetails() {
        return details;
    }

    public void setDetails(List<FullTrackDetail> details) {
        this.details = details;
    }

    public void addDetails(FullTrackDetail details) {
        // Any existing entry with the same track id is removed before adding, so this path keeps
        // at most one detail per id. When no entry matches, this lookup also issues a song-stats
        // request whose result has no callback to reach.
        FullTrackDetail detail = hasItem(details.trackID, false, null);
        if (detail != null) {
            this.details.remove(detail);
        }
        this.details.add(details);
    }

    // returns the cached detail, or null after requesting it from the server
    public FullTrackDetail hasItem(int trackID, boolean isVideo, final OnTrackDetailFetched callback) {
        // Linear scan; the first detail with a matching id is returned.
        if (details != null) {
            for (FullTrackDetail detail : details) {
                if (trackID == detail.getTrackId()) {
                    return detail;
                }
            }
        }
        // The request is asynchronous, so this call returns null right away and the detail arrives
        // later through the callback, which may be null. Failures are ignored, and the callback is
        // then never called.
        if (!isVideo) {
            App.getRestClient().getLorvavioAPI().getSongStats(String.valueOf(trackID), new Callback<FullTrackDetail>() {
                @Override
                public void success(FullTrackDetail details, Response response) {
                    if (callback != null) {
                        callback.onFetched(details);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            App.getRestClient().getLorvavioAPI().getVideoStats(String.valueOf(trackID), new Callback<FullTrackDetail>() {
                @Override
                public void success(FullTrackDetail details, Response response) {
                    if (callback != null) {
                        callback.onFetched(details);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
        return null;
    }

    public static TrackDetailManager getInstance() {
        return manager;
    }

    private static void onResponse(FullTrackDetail detail) {
        App.getBus().post(detail);
    }

    public void addLikeToDb(String songId) {
        List<String> likes = Hawk.get(GeneralValues.KEY_LIKES);
        // The contains check keeps ids unique in the stored list.
        if(!likes.contains(songId)){
            likes.add(songId);
        }
        // The list is written back even when nothing changed.
        Hawk.put(GeneralValues.KEY_LIKES,likes);
    }

    public boolean seeIfSongLiked(String songId) {
        List<String> likes = Hawk.get(GeneralValues.KEY_LIKES);
        // Uses an exact string match on the id.
        return likes.contains(songId);
    }

    public void removeLikeFrom(String songId) {
        List<String> likes = Hawk.get(GeneralValues.KEY_LIKES);
        if(likes.contains(songId)){
            // remove(Object) drops the first matching entry, which is the only one, because the
            // add method keeps ids unique.
            likes.remove(songId);
        }
        Hawk.put(GeneralValues.KEY_LIKES,likes);
    }
    /**
     * Dislikes use their own list and are not checked against likes, so an id can appear in both.
     */
    public void addDisLikeToDb(String songId) {
        List<String> dislikes = Hawk.get(GeneralValues.KEY_DISLIKES);
        if(!dislikes.contains(songId)){
            dislikes.add(songId);
        }
        Hawk.put(GeneralValues.KEY_DISLIKES,dislikes);
    }

    public boolean seeIfSongDisLiked(String songId) {
        List<String> dislikes = Hawk.get(GeneralValues.KEY_DISLIKES);
        return dislikes.contains(songId);
    }

    public void removeDisLikeFrom(String songId) {
        List<String> dislikes = Hawk.get(GeneralValues.KEY_DISLIKES);
        if(dislikes.contains(songId)){
            dislikes.remove(songId);
        }
        Hawk.put(GeneralValues.KEY_DISLIKES,dislikes);
    }

}
