/*
 * Gson target for a search reply that splits its results into artists, tracks and videos. Tracks
 * and videos reuse the Track shape, while artists use the smaller nested SearchArtist.
 */
package com.lorvavio.model.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvavio.model.Track;

import java.util.List;

public class SearchResponse {
    @SerializedName("artists")
    public List<SearchArtist> artists;
    @SerializedName("tracks")
    public List<Track> tracks;
    @SerializedName("videos")
    public List<Track> videos;


    /**
     * Only the nid, title and cover keys are kept for each artist; fuller data would come from
     * Artist.
     */
    public class SearchArtist {
        @SerializedName("nid")
        public int id;
        @SerializedName("title")
        public String title;
        @SerializedName("cover")
        public String cover;
    }
}
