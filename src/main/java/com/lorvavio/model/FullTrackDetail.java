/*
 * Gson target for one track's detail JSON, whose public fields are read directly or through a few
 * counter getters. It carries like, dislike and view counts, lyrics, publish time, share and track
 * links, one cover address per screen density, related tracks and videos as Track lists, and
 * singers as FullSinger entries.
 */
package com.lorvavio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FullTrackDetail {
    @SerializedName("likes")
    public int likes;
    @SerializedName("views")
    public int views;
    @SerializedName("nid")
    public int trackID;
    @SerializedName("dislikes")
    public int dislikes;
    @SerializedName("related-tracks")
    public List<Track> relatedSongs;
    @SerializedName("related-videos")
    public List<Track> relatedVids;

    @SerializedName("title")
    public String title;
    /**
     * One cover address per density key; which one a screen uses is left to the caller, and absent
     * keys stay null.
     */
    @SerializedName("cover")
    public String imageAddress;
    @SerializedName("cover_hdpi")
    public String cover_hdpi;
    @SerializedName("cover_mdpi")
    public String cover_mdpi;
    @SerializedName("cover_xxdpi")
    public String cover_xxdpi;
    @SerializedName("cover_xdpi")
    public String cover_xdpi;
    @SerializedName("lyrics")
    public String lyrics;
    @SerializedName("publish_time")
    public String time;
    @SerializedName("share_link")
    public String shareLink;
    @SerializedName("singers")
    public List<FullSinger> singers;
    @SerializedName("track_link")
    public String link;


    /**
     * The counter getters return the raw ints, which are 0 when the JSON omits the key.
     */
    public int getLikeCount() {
        return likes;
    }

    public int getDislikeCount() {
        return dislikes;

    }

    public int getTrackId() {
        return trackID;
    }

    public int getViews() {
        return views;
    }


    /**
     * A singer reference holding only the nid and title keys; being a non-static inner class, it
     * needs an enclosing instance when built in code.
     */
    public class FullSinger {
        @SerializedName("nid")
        public int nid;
        @SerializedName("title")
        public String title;
    }
}
