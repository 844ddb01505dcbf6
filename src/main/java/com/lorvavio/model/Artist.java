/*
 * Plain data holder that Gson fills from an artist JSON object, with each field bound to a JSON
 * key through @SerializedName. Callers read the artist's name, family, profession text, cover
 * address and numeric id, along with three lists of Track items. Nothing is checked or copied:
 * setters and getters hand the same references back and forth, and any key missing from the JSON
 * leaves its field null, or 0 for id.
 */
package com.lorvavio.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Artist {
    @SerializedName("family_name")
    private String family;

    @SerializedName("profession")
    private String desc;
    @SerializedName("cover")
    private String imageAddress;
    @SerializedName("tracks")
    private List<Track> tracks;
    @SerializedName("nid")
    private int id;
    /**
     * Albums and videos use the Track shape, so each entry reads the same keys a track does.
     */
    @SerializedName("albums")
    private List<Track> albums;
    @SerializedName("videos")
    private List<Track> videos;
    @SerializedName("name")
    private String name;

    public List<Track> getVideos() {
        return videos;
    }

    public void setVideos(List<Track> videos) {
        this.videos = videos;
    }

    public String getDesc() {

        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The second argument goes into family, not desc, so desc stays null until setDesc or Gson
     * sets it.
     */
    public Artist(String name, String description, String imageAddress) {
        this.name = name;
        this.family = description;
        this.imageAddress = imageAddress;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Track> albums) {
        this.albums = albums;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
