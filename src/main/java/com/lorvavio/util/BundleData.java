/*
 * Shared string keys and integer codes for passing values between screens in Bundle extras.
 */
package com.lorvavio.util;

/**
 * store keys and values for Bundle usage in other classes
 */

public class BundleData {

    public static final String KEY_MODE = "mode";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TRACK = "track";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TAB = "tab";
    public static final String KEY_NUMS = "nums";
    public static final String KEY_IS_SAME = "is_same";
    public static final String KEY_ITEMS_DATA = "adata";
    public static final String KEY_ARTIST_MORE = "artist_more";
    public static final String KEY_REDIRECT = "redirect";


    /**
     * Several codes repeat: VALUE_PLAY_LIST, VALUE_ITEMS_MORE and ALL_PLAY_LIST are all 0, and
     * VALUE_PLAYING_QUEUE, VALUE_ARTIST_MORE and SELECT_PLAY_LIST are all 1. A receiver can only
     * tell these apart by which key carried the value.
     */
    public static final int VALUE_PLAY_LIST = 0;
    public static final int VALUE_ITEMS_MORE = 0;
    public static final int VALUE_PLAYING_QUEUE = 1;
    public static final int VALUE_ARTIST_MORE = 1;
    public static final int VALUE_PLAY_LIST_ITEMS = 34;
    public static final int VALUE_OFFLINE_TAB = 232;
    public static final int ALL_PLAY_LIST = 0;
    public static final int SELECT_PLAY_LIST = 1;
    public static final int VALUE_OFFLINE_LIST = 2;
    public static final int CHECK_DELETE = 53;
    public static final int DELETED = 323;

}
