/*
 * Supplies item widths for music, video and player views. It prefers a positive width saved in the
 * msps shared preferences and otherwise falls back to an estimate from Util. Each getter caches a
 * stored positive value in a static field and sets a matching flag, and once that flag is set,
 * setStoredValue stops writing that key. Fallback estimates are not cached, so they are recomputed
 * on each call until a positive value is stored.
 */
package com.lorvavio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvavio.adapters.ItemsAdapter;

public class SizeKeeper {

    static final String name = "msps";

    /**
     * -1 means the width has not been loaded from preferences yet; only a positive stored value
     * replaces it.
     */
    private static int musicWidth = -1;
    private static int videoWidth = -1;
    private static int playerWidth = -1;

    private static boolean music_set = false;
    private static boolean video_set = false;
    private static boolean player_set = false;

    public static int getMusicWidth(Context context) {
        int w;
        try {
            if (musicWidth != -1) {
                w = musicWidth;
            } else {
                w = getStoredValue(context, "music");
                // A missing key reads as 0, so a stored 0 or negative value falls through to the
                // estimate.
                if (w > 0) {
                    music_set = true;
                    musicWidth = w;
                } else {
                    w = Util.getItemWidthApproximation(ItemsAdapter.MUSIC, context);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null context, also falls back to the estimate.
            w = Util.getItemWidthApproximation(ItemsAdapter.MUSIC, context);
        }
        return w;
    }

    public static int getVideoWidth(Context context) {
        int w;
        try {
            if (videoWidth != -1) {
                w = videoWidth;
            } else {
                w = getStoredValue(context, "video");
                if (w > 0) {
                    video_set = true;
                    videoWidth = w;
                } else {
                    w = Util.getItemWidthApproximation(ItemsAdapter.VIDEO, context);
                }
            }
        } catch (Exception e) {
            w = Util.getItemWidthApproximation(ItemsAdapter.VIDEO, context);
        }
        return w;
    }

    public static int getPlayerWidth(Context context) {
        int w;
        try {
            if (playerWidth != -1) {
                w = playerWidth;
            } else {
                w = getStoredValue(context, "player");
                if (w > 0) {
                    player_set = true;
                    playerWidth = w;
                } else {
                    // The player fallback is the full screen width rather than an item estimate.
                    w = Util.getScreenWidth(context);
                }
            }
        } catch (Exception e) {
            w = Util.getScreenWidth(context);
        }
        return w;
    }

    private static int getStoredValue(Context context, String key) {

        SharedPreferences sharedPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns 0 when the key has never been written.
        return sharedPref.getInt(key, 0);


    }

    public static void setStoredValue(Context context, String key, int value) {

        try {
            // The write is skipped for a key whose positive value a getter has already loaded, so
            // that width stays fixed for the rest of this process; keys not yet loaded are always
            // written. commit writes synchronously, and any exception, including one from a null
            // key, is swallowed.
            if ((key.equals("music") && music_set)
                    || (key.equals("video") && video_set)
                    || (key.equals("player") && player_set)) {
            } else {
                SharedPreferences sharedPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }
}
