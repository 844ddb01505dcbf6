/*
 * Gson target for an initial content load, mapping five JSON lists into Track lists: featured
 * tracks, popular tracks, popular videos, featured videos and slides. The fields are
 * package-private, so code outside this package goes through the getters and setters. A list whose
 * key is absent stays null rather than empty, so readers need a null check before iterating.
 */
package com.lorvavio.model.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvavio.model.Track;

import java.util.List;

public class InitResponse {
    @SerializedName("featured-tracks")
    List<Track> featured;
    @SerializedName("popular-tracks")
    List<Track> popular;
    @SerializedName("popular-videos")
    List<Track> popular_videos;
    @SerializedName("featured-videos")
    List<Track> featured_videos;
    @SerializedName("slides")
    List<Track> slides;

    public List<Track> getSlides() {
        return slides;
    }

    public void setSlides(List<Track> slides) {
        this.slides = slides;
    }

    public List<Track> getFeatured() {
        return featured;
    }

    public void setFeatured(List<Track> featured) {
        this.featured = featured;
    }

    public List<Track> getPopular() {
        return popular;
    }

    public void setPopular(List<Track> popular) {
        this.popular = popular;
    }

    public List<Track> getFeatured_videos() {
        return featured_videos;
    }

    public void setFeatured_videos(List<Track> featured_videos) {
        this.featured_videos = featured_videos;
    }

    public List<Track> getPopular_videos() {
        return popular_videos;
    }

    public void setPopular_videos(List<Track> popular_videos) {
        this.popular_videos = popular_videos;
    }
}
