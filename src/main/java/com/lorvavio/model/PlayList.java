package com.lorvavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks, stored by PlaylistManager under its pid. tracks starts empty so tracks
 * can be appended to it.
 */
public class PlayList {
    private String name;
    private long pid;
    private List<Track> tracks = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }
}
