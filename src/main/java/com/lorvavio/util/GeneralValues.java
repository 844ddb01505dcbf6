/*
 * Holds app-wide constants and a few mutable static flags shared between classes: API endpoint
 * paths, Hawk storage keys, broadcast action names, push message field names, and player state
 * flags. App.onCreate gives the storage keys for likes, dislikes, offlines and playlists their
 * default empty values, and it resets the shuffle and repeat keys on each launch.
 */
package com.lorvavio.util;

import com.lorvavio.model.Track;

import java.util.List;

/**
 * This class contains all final values used in apis, allows for databases,API manager, notifieres, etc
 */

public class GeneralValues {

    //base and urls
    public static final String BASE_URL = "http://www.media-app.example/";
    /**
     * These paths have no leading slash, and BASE_URL ends with one.
     */
    public static final String API_INIT = "home";
    public static final String API_LATEST = "latest-tracks";
    public static final String API_LATEST_VIDS = "featured-videos";
    public static final String API_POPULARS = "popular-tracks";
    public static final String API_SEARCH = "search";
    public static final String API_DO_LIKE = "like";
    public static final String API_DO_DISLIKE = "dislike";
    public static final String API_GET_SONG_STATS = "tracks";
    public static final String API_GET_ARTIST = "artists";
    public static final String API_DO_COMMENTS = "comments";
    public static final String API_GET_VIDEO_STATS = "videos";
    public static final String API_REGISTER_GCM = "add_device";
    public static final String API_POPULAR_VIDS = "popular-videos";

    //database files
    public final static String KEY_GETPLAYLISTS = "getpl";
    public final static String KEY_PLAYLIST_PREFIX = "pl_";
    public static final String KEY_LIKES = "likelist";
    public static final String KEY_DISLIKES = "dislikelist";
    public static final String KEY_OFFLINES = "offlines";
    public static final String IS_REPEAT = "rep";
    public static final String IS_SHUFFLE = "shuff";

    //notifiers
    public static final String ACTION_NEW_NOTIF = "com.davaatapps.lorvavio.actions.newsong";
    public static final String ACTION_FROM_OFFLINE = "com.davaatapps.lorvavio.actions.offline";

    /**
     * The non-final statics in this class are plain mutable globals without synchronization, and
     * they return to their initial values only when the process restarts.
     */
    public static boolean commentClickFlag = false;

    //gcms
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String GCM_SID = "song_id";
    public static final String GCM_TITLE = "title";
    public static final String GCM_URL = "link";
    public static final String GCM_PIC = "image";
    public static final String GCM_CONTENT = "body";

    //gcm counter
    public static int GCM_RETRY_COUNTER = 0;

    /**
     * This stays null until something assigns it, so readers must check for null.
     */
    public static List<Track> SAMPLE_TRACKS = null;
    /**
     * These three flags are shared mutable state and start as false.
     */
    public static boolean mainPlayerBus = false;
    public static boolean gridPlayerBus = false;
    public static boolean commentPlayerBus = false;

    public static final String KEY_DEBUG_OFFLINE = "debofflines";

}
