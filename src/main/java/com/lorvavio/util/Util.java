/*
 * Static helpers used across the app: screen measurement and grid column math, preference flags,
 * time and count formatting, image loading with an optional palette-derived gradient, play-queue
 * comparison, connectivity checks and device registration with a backend. State lives in static
 * fields (layout switches, a shared pager drawable, a blurred bitmap slot) and in
 * SharedPreferences, so no instance is ever needed. Grid sizing flows from
 * getItemWidthApproximation through getSpanCount to the music or video span count, and video
 * always gets one column fewer than music. setImage passes loaded bitmaps to Palette and returns a
 * gradient through PaletteLoadCallback only when blur is enabled.
 */
package com.lorvavio.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvavio.MyTracksActivity;
import com.lorvavio.R;
import com.lorvavio.adapters.ItemsAdapter;
import com.lorvavio.callback.PaletteLoadCallback;
import com.lorvavio.model.Artist;
import com.lorvavio.model.Track;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Util {

    public static final String UI = "UI";
    public static final String TAG = "mmutil";
    public static final String backend = "backend";
    /**
     * When true, the span counts ignore the span_count resource and are fixed at 3 for music and 2
     * for video.
     */
    private static boolean fixedSize = false;
    /**
     * Selects the flat dark background in getDefaultDrawableBackground; when false, a black to
     * colorPrimaryDark gradient is built instead.
     */
    static boolean staticColor = true;
    public static Bitmap blurred;
    public static int blurredId = -1;
    /**
     * Preference key read and cleared by firstTime, stored in the default shared preferences
     * rather than the shared_p_name file.
     */
    static String key = "first_time";
    private static String[] arts = {
            "http://a.fastcompany.net/multisite_files/codesign/imagecache/slideshow_large/slideshow/2013/01/1671590-slide-square-600-1.jpg",
            "http://i.perezhilton.com/wp-content/uploads/2011/07/beyonce-4-album-art-up-and-coming-designers-2__oPt.jpg",
            "http://illusion.scene360.com/wp-content/uploads/2014/10/computergraphics-album-covers-2014-03.jpg",
            "http://images.example/album-art-1.png",
            "http://bitchslapmag.com/wordpress/wp-content/uploads/2013/04/storm-thorgerson-album-cover-art-9b.jpg",
            "http://www.flat-e.com/flate5/wp-content/uploads/cover-960x857.jpg",
            "http://static.pulse.ng/img/incoming/origs4470167/5430485482-w980-h640/12317427-946926382061527-2114636948-n.jpg",
            "http://www.smashingmagazine.com/images/music-cd-covers/43.jpg",
            "http://images.example/album-art-2.jpg"

    };
    private static int INTERVAL = 3000;
    private static boolean lastNetState;
    private static Handler handler;


    /**
     * A new Drawable is created on each call, so callers never share mutable drawable state.
     */
    public static Drawable getDefaultDrawableBackground(Context context) {
        Drawable drawable;
        if (staticColor) {
            drawable = new ColorDrawable(Color.argb(255, 22, 22, 22));
        } else {
            int colorId1 = context.getResources().getColor(android.R.color.black);
            int colorId2 = context.getResources().getColor(R.color.colorPrimaryDark);
            drawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, new int[]{colorId1, colorId2});
        }
        return drawable;
    }

    public static int getScreenHeight(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Screen width minus both main paddings and one items_padding per column, split evenly. For
     * example, with a 1080 px width, a 16 px main padding, an 8 px items padding and 3 columns:
     * 1080 - 16 - 16 - 24 = 1024, and 1024 / 3 = 341 after integer truncation.
     */
    public static int getItemWidthApproximation(int type, Context context) {
        int spanCount = getSpanCount(type, context);
        int mainPaddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.main_padding);
        int mainPaddingRight = context.getResources().getDimensionPixelOffset(R.dimen.main_padding);
        int itemsPaddingBetween = context.getResources().getDimensionPixelOffset(R.dimen.items_padding) * spanCount;
        int width = Util.getScreenWidth(context) - mainPaddingLeft - mainPaddingRight - itemsPaddingBetween;
        return width / spanCount;
    }

    /**
     * Only ItemsAdapter.MUSIC gets the music count, and every other view type falls through to the
     * video count.
     */
    public static int getSpanCount(int viewType, Context context) {
        final int span_count;
        if (viewType == ItemsAdapter.MUSIC) {
            span_count = getMusicSpanCount(context);
        } else {
            span_count = getVideoSpanCount(context);
        }
        return span_count;
    }

    private static int getMusicSpanCount(Context context) {
        if (fixedSize) return 3;
        return context.getResources().getInteger(R.integer.span_count);
    }

    /**
     * Reads the flag from the private shared_p_name file and defaults to true when it was never
     * written.
     */
    public static boolean isBlurEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shared_p_name", Context.MODE_PRIVATE);
        return prefs.getBoolean("blur_enabled", true);
    }

    public static void setBlurEnabled(Context context, boolean enable) {
        SharedPreferences prefs = context.getSharedPreferences("shared_p_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("blur_enabled", enable);
        // commit writes synchronously, so a following isBlurEnabled call sees the new value.
        editor.commit();
    }

    /**
     * Returns true only on the first call after install or data clear. The flag defaults to true,
     * is flipped to false and committed at once, so every later call returns false.
     */
    public static boolean firstTime(Context ctx) {
        boolean result = false;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (sharedpreferences.getBoolean(key, true)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(key, false);
            editor.commit();
            result = true;
        }
        return result;
    }

    private static int getVideoSpanCount(Context context) {
        if (fixedSize) return 2;
        // Derived from the music count, so video always has one column fewer.
        return getMusicSpanCount(context) - 1;
    }

    /**
     * Splits the time into hours, minutes and seconds, each zero-padded to two digits, and drops
     * the hour part when it is zero. For example, 3725000 ms gives 3725 s, which is 1 h, 62 min
     * reduced to 2, and 5 s, so the result is "01:02:05". 65000 ms gives "01:05". Sub-second
     * remainders are truncated.
     */
    public static String getTimeFormatted(int milliSec) {
        int sec = milliSec / 1000;
        int second = sec % 60;
        int minute = sec / 60;
        if (minute >= 60) {
            minute %= 60;
        }

        int hour = sec / 3600;

        String seconds = ((second < 10 ? "0" : "") + second);
        String minutes = ((minute < 10 ? "0" : "") + minute);
        String hours = ((hour < 10 ? "0" : "") + hour);

        return hour == 0 ? minutes + ":" + seconds : (hours + ":" + minutes + ":" + seconds);

    }

    public static List<Track> getFakeList(int num) {

        Random rn = new Random();
        List<Track> all = new LinkedList<>();
        for (int i = 0; i < num; i++) {
            Track t = new Track("نمونه", "نمونه", "");
            t.setUrl("dsfdsfdsf");
            all.add(t);
        }
        return all;
    }

    public static Artist getFakeArtist() {
        return new Artist("همایون شجریان", "خواننده", "http://cdn1.nexusradio.fm/wp-content/uploads/2015/12/27510592-0968-bd19-d2d7-3e4e9060e593_TWD_407_GP_0722_0479-10312.jpg");
    }

    /**
     * The same defaultId serves as the loading, failure and empty-URI placeholder. Images are
     * cached in memory and on disk. RGB_565 uses two bytes per pixel instead of four, at the cost
     * of the alpha channel.
     */
    private static DisplayImageOptions getOptions(int defaultId) {

        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultId)
                .showImageOnFail(defaultId)
                .showImageForEmptyUri(defaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The name depends only on the track id, so two tracks with the same id map to the same file.
     */
    public static String getTrackFileName(Track track) {
        return "mma_" + track.getId() + ".mp3";
    }

    /**
     * With a null view, the image is only fetched through loadImage, which can warm the loader's
     * cache. In that case defaultId and callback are not used. With a view, displayImage shows the
     * placeholder, then the bitmap, and may derive a background gradient.
     */
    public static void setImage(String imageAddress, final ImageView imageView, final int defaultId, final PaletteLoadCallback callback) {
        if (imageView == null) {
            App.getLoader().loadImage(imageAddress, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.d(TAG, "onLoadingComplete: done ");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Log.d(TAG, "onLoadingCancelled: ");
                }
            });
        } else {
            App.getLoader().displayImage(imageAddress, imageView, getOptions(defaultId), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null || imageView == null) {
                        return;
                    }
                    imageView.setImageBitmap(loadedImage);
                    if (callback == null) return;
                    // The gradient is only computed when a callback is present and blur is
                    // enabled, so the palette work is skipped otherwise.
                    if (!Util.isBlurEnabled(imageView.getContext()))
                        return;

                    // Palette runs on a 20x20 filtered copy, which keeps the color extraction
                    // cheap while keeping the dominant colors.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadedImage, 20, 20, true /*filter*/);
                    // generate with a listener runs asynchronously, so callback.onLoaded arrives
                    // after onLoadingComplete has returned.
                    Palette.from(scaledBitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {

                            int defaultDarkColor = imageView.getContext().getResources().getColor(android.R.color.black);
                            int defaultLightColor = imageView.getContext().getResources().getColor(android.R.color.white);
                            // Black and white are the fallbacks when the palette has no dark or
                            // light vibrant swatch.
                            int darkColor = palette.getDarkVibrantColor(defaultDarkColor);
                            int lightColor = palette.getLightVibrantColor(defaultLightColor);
                            // Both colors are darkened before building the gradient, so even the
                            // light swatch ends up at 30% of its brightness.
                            int mixedDarkColor = mixWithBlack(darkColor);
                            int mixedLightColor = mixWithBlack(lightColor);

                            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BR_TL,
                                    new int[]{mixedDarkColor, mixedLightColor});
                            callback.onLoaded(gd);

                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });
        }

    }

    /**
     * Blends the color with black at a 0.7 weight, so each channel keeps 30% of its value,
     * truncated. For example, a red channel of 200 becomes 60. Alpha is always forced to 255.
     */
    private static int mixWithBlack(int color) {
        int r = Color.rgb(0, 0, 0);
        double f=0.7;
        int rn = (int) (Color.red(r)*f + Color.red(color) *(1-f));
        int gn = (int) (Color.green(r)*f + Color.green(color) *(1-f));
        int bn = (int) (Color.blue(r)*f + Color.blue(color) *(1-f));
        return Color.argb(255, rn, gn, bn);
    }

    public static void animateView(View view) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.click_motion);
        view.startAnimation(anim);
    }

    public static Typeface getPrimaryTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/isans.ttf");
    }

    public static Typeface getSecondaryTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/new_san.ttf");
    }


    /**
     * The comparison is order-sensitive and uses only track ids. Two null lists are equal, one
     * null list is not equal to any list, and lists of different sizes differ before any id is
     * checked.
     */
    public static boolean comparePlayQueues(List<Track> queue1, List<Track> queue2) {
        if (queue1 == null && queue2 == null) return true;
        if (queue1 == null || queue2 == null) return false;
        if (queue1.size() != queue2.size())
            return false;
        else for (int i = 0; i < queue1.size(); i++) {
            if (queue1.get(i).getId() != queue2.get(i).getId())
                return false;
        }
        return true;
    }

    /**
     * Counts a connecting network as online, and returns false when there is no active network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void openOfflinePage(Context ctx, boolean local) {
        Intent i = new Intent(ctx, MyTracksActivity.class);
        // The extra tells MyTracksActivity which tab to open, here the offline one.
        i.putExtra(BundleData.KEY_TAB, BundleData.VALUE_OFFLINE_TAB);
        ctx.startActivity(i);
    }

    /**
     * Shared static holder for the pager background. It stays null until setPagerDrawable is
     * called.
     */
    static private Drawable pagerDrawable;

    static public Drawable getPagerDrawable() {
        return pagerDrawable;
    }

    static public void setPagerDrawable(Drawable g) {
        pagerDrawable = g;
    }

    /**
     * Picks the cover variant by target width: up to 400 px gives mdpi, up to 600 gives hdpi, up
     * to 800 gives xdpi, and anything larger gives xxdpi. For example, w = 500 picks hdpi. When
     * the chosen variant is null, it falls back to the track's general image address.
     */
    public static String getAppropriateCoverFromTrack(Track track, int w) {
        String imageAdd = null;
        if (w <= 400) {
            imageAdd = track.getCover_mdpi();
        } else if (w <= 600) {
            imageAdd = track.getCover_hdpi();
        } else if (w <= 800) {
            imageAdd = track.getCover_xdpi();
        } else {
            imageAdd = track.getCover_xxdpi();
        }
        if (imageAdd == null)
            imageAdd = track.getImageAddress();
        Log.d("approperiate cover", "width : " + (w) + " imageAdd : " + imageAdd);
        return imageAdd;
    }

    /**
     * Multiplying by 10 in long arithmetic and then dividing by 1000 truncates to one decimal
     * place of thousands. For example, 1234 gives 12340 / 1000 = 12, then 12 / 10.0 = 1.2.
     */
    public static double convertToKilo(int number) {
        return (number * 10L) / 1000 / 10.;
    }

    /**
     * Uses strict thresholds, so exactly 1000 prints as "1000" and exactly 1000000 prints as
     * "1000.0K". For example, 1500 gives "1.5K", 2000 gives "2.0K" and 2500000 gives "2.5M". Zero
     * and negative numbers give an empty string.
     */
    public static String getCountString(int number) {
        String viewString = "";
        if (number > 1000000) {
            viewString = (number * 10L) / (1000000) / 10. + "M";
        } else if (number > 1000) {
            viewString = (number * 10L) / 1000 / 10. + "K";
        } else if (number > 0) {
            viewString = "" + number;
        }
        return viewString;
    }

    // Pseudo device id built from the lengths of build properties
    public static String getDeviceID() {
        // The result is always 15 characters: the prefix "35" followed by one digit from each of
        // 13 Build fields. Devices whose fields have matching length digits get the same id.
        return "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }

    public static void sendNotificationConsole() {
    }

    /**
     * execute() is a blocking OkHttp call, so this runs synchronously on the calling thread. A
     * non-success status closes the body and throws, which lands in the same catch as network
     * errors.
     */
    public static void sendRegistrationToServer(final String token) {
        Log.w(Util.TAG, "sendRegistrationToServer");
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormEncodingBuilder()
                    .add("imei", "com.exampleapps.lorvavio_" + FirebaseInstanceId.getInstance().getId())
                    .add("registration_token", token)
                    .add("application_package", "com.exampleapps.lorvavio")
                    .add("platform_id", "1")
                    .add("version", "1.8")
                    .build();
            Request request = new Request.Builder()
                    .url(System.getProperty("lorvavio.ads.url", "http://ads-service.example/add_device"))
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "sendRegistrationToServer: UNSUC");
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }

            Log.d(Util.TAG, response.body().string());

        } catch (Exception e) {
            Log.e(Util.TAG, "registration failed ~>", e);
            Answers.getInstance().logCustom(new CustomEvent("DavaatRegisterFail"));
            // Each failure retries recursively until the shared counter reaches 3. The counter is
            // never reset here, so retries are limited across all calls, not per call.
            if (GeneralValues.GCM_RETRY_COUNTER < 3) {
                GeneralValues.GCM_RETRY_COUNTER++;
                Log.d(Util.TAG, "retrying :" + GeneralValues.GCM_RETRY_COUNTER);
                sendRegistrationToServer(token);
            }
            e.printStackTrace();
        }
    }

    /**
     * The listener carries no state, so implementations must query connectivity themselves, for
     * example through isOnline.
     */
    public interface NetworkStateChangeListener {
        public void onChanged();
    }
}
