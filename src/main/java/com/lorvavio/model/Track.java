/*
 * Track is the shared media item: Gson fills it from JSON, Android passes it between components as
 * a Parcelable, and playback code can ask it for MediaMetadataCompat. Parcel support works by
 * writeToParcel and the Parcel constructor walking the same fields in the same order. isMusic
 * tells tracks from videos by nodeType, and isOfflineAvailable checks whether a downloaded file
 * exists in the public Downloads folder.
 */
package com.lorvavio.model;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import com.google.gson.annotations.SerializedName;
import com.lorvavio.util.App;
import com.lorvavio.util.Util;

import java.io.File;

@SuppressWarnings("UnusedDeclaration")
public class Track implements Parcelable {
    /**
     * Lets Android rebuild Track objects and arrays from a Parcel; it delegates each object to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
    @SerializedName("title")
    private String name;
    @SerializedName("artist")
    private String artist;
    @SerializedName("cover")
    private String imageAddress;
    @SerializedName("url")
    private String url;
    @SerializedName("nid")
    private int id;
    @SerializedName("artist_id")
    private int aid;
    @SerializedName("url_1080")
    private String video_url_1080;
    @SerializedName("url_720")
    private String video_url_720;
    @SerializedName("node-type")
    private String nodeType;
    @SerializedName("cover_hdpi")
    private String cover_hdpi;
    @SerializedName("cover_xdpi")
    private String cover_xdpi;
    @SerializedName("cover_mdpi")
    private String cover_mdpi;
    @SerializedName("cover_xxdpi")
    private String cover_xxdpi;
    @SerializedName("lyrics")
    private String lyrics;
    private String localAddr = null;
    private long download_id = 0;

    public Track() {
    }

    /**
     * Reads must follow the exact order of writeToParcel, or values shift into the wrong fields.
     * Lyrics, cover_xxdpi and localAddr are not in the parcel, so a rebuilt track has them null.
     */
    protected Track(Parcel in) {
        name = in.readString();
        artist = in.readString();
        imageAddress = in.readString();
        url = in.readString();
        id = in.readInt();
        aid = in.readInt();
        video_url_720 = in.readString();
        video_url_1080 = in.readString();
        nodeType = in.readString();
        download_id = in.readLong();
        cover_hdpi = in.readString();
        cover_mdpi = in.readString();
        cover_xdpi = in.readString();
    }

    public Track(String name, String artist, String imageAddress) {
        this.name = name;
        this.artist = artist;
        this.imageAddress = imageAddress;
    }


    public long getDownload_id() {
        return download_id;
    }

    public void setDownload_id(long download_id) {
        this.download_id = download_id;
    }

    public String getLocalAddr() {
        return localAddr;
    }

    /**
     * The path is the public Downloads directory plus Util.getTrackFileName(this), for example
     * Downloads/ followed by that name. The result is true only when a file exists at that path;
     * localAddr plays no part.
     */
    public boolean isOfflineAvailable() {
        String address = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + Util.getTrackFileName(this);
        if (address != null) {
            File file = new File(address);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public void setLocalAddr(String localAddr) {
        this.localAddr = localAddr;
    }

    public String getCover_xxdpi() {
        return cover_xxdpi;
    }

    public void setCover_xxdpi(String cover_xxdpi) {
        this.cover_xxdpi = cover_xxdpi;
    }

    public String getCover_xdpi() {
        return cover_xdpi;
    }

    public void setCover_xdpi(String cover_xdpi) {
        this.cover_xdpi = cover_xdpi;
    }

    public String getCover_hdpi() {
        return cover_hdpi;
    }

    public void setCover_hdpi(String cover_hdpi) {
        this.cover_hdpi = cover_hdpi;
    }

    public String getCover_mdpi() {
        return cover_mdpi;
    }

    public void setCover_mdpi(String cover_mdpi) {
        this.cover_mdpi = cover_mdpi;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getVideo_url_720() {
        return video_url_720;
    }

    public void setVideo_url_720(String video_url_720) {
        this.video_url_720 = video_url_720;
    }

    public String getVideo_url_1080() {
        return video_url_1080;
    }

    public void setVideo_url_1080(String video_url_1080) {
        this.video_url_1080 = video_url_1080;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

    }


    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;

    }

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The title and artist come from the getters, and the album art bitmap comes from
     * App.getLoader().loadImageSync given imageAddress.
     */
    public MediaMetadataCompat getMetaData(Context cxt) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, getName());
        builder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, getArtist());
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, App.getLoader().loadImageSync(getImageAddress()));

        return builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the contract the Parcel constructor reads back; add any new field in
     * both places at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(imageAddress);
        dest.writeString(url);
        dest.writeInt(id);
        dest.writeInt(aid);
        dest.writeString(video_url_720);
        dest.writeString(video_url_1080);
        dest.writeString(nodeType);
        dest.writeLong(download_id);
        dest.writeString(cover_hdpi);
        dest.writeString(cover_mdpi);
        dest.writeString(cover_xdpi);
    }

    /**
     * The result is true only for the node type "track", for example false for "video". A null
     * nodeType throws inside the try and the catch returns true, so untyped items count as music.
     */
    public boolean isMusic() {
        try {
            return getNodeType().equals("track");

        } catch (Exception e) {
            return true;
        }
    }
}
