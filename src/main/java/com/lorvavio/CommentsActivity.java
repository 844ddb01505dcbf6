/*
 * Pages the comments of one song from the server and posts new ones. The song id comes from the
 * "sid" extra. In the UI flavor a fixed local list of twelve comments is shown and no request is
 * made; otherwise page 0 is requested. The field counter is shared by success, failure and
 * onScrollToEnd: the first successful response replaces the list and later responses append to it.
 * sendComment posts through its own callback and reports the result with sendingFinished and a
 * toast.
 */
package com.lorvavio;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvavio.base_activity.BaseCommentsActivity;
import com.lorvavio.model.Comment;
import com.lorvavio.model.responses.SillyEndlessResponse;
import com.lorvavio.util.App;
import com.lorvavio.util.GeneralValues;
import com.lorvavio.util.Util;

import java.util.LinkedList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsActivity extends BaseCommentsActivity implements retrofit.Callback<SillyEndlessResponse<Comment>> {
    /**
     * getClass() is the runtime class, so a subclass would log under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();
    String songId;
    List<Comment> comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songId = getIntent().getStringExtra("sid");

        Log.d(TAG, "sid :" + songId);
        // When the build flavor equals Util.UI the list is built locally and no first request is
        // sent, so counter stays 0.
        if (BuildConfig.FLAVOR.equals(Util.UI)) {
            comments = new LinkedList<Comment>();
            comments.add(new Comment("1.1.2016", "Test User", "What the hell is this"));
            comments.add(new Comment("1.1.2016", "Someone else", "Best I've ever listened to,buddy"));
            comments.add(new Comment("1.1.2016", "Test User", "خیلی خوبه خدایییش"));
            comments.add(new Comment("1.1.2016", "Test User", "What the hell is this"));
            comments.add(new Comment("1.1.2016", "Someone else", "Best I've ever listened to,buddy"));
            comments.add(new Comment("1.1.2016", "Test User", "خیلی خوبه خدایییش"));
            comments.add(new Comment("1.1.2016", "Test User", "What the hell is this"));
            comments.add(new Comment("1.1.2016", "Someone else", "Best I've ever listened to,buddy"));
            comments.add(new Comment("1.1.2016", "Test User", "خیلی خوبه خدایییش"));
            comments.add(new Comment("1.1.2016", "Test User", "What the hell is this"));
            comments.add(new Comment("1.1.2016", "Someone else", "Best I've ever listened to,buddy"));
            comments.add(new Comment("1.1.2016", "Test User", "خیلی خوبه خدایییش"));
            setComments(comments);
        } else {
            App.getRestClient().getLorvavioAPI().getSongComments(songId, 0, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The static flag is cleared every time this activity stops and stays false until other
        // code sets it.
        GeneralValues.commentClickFlag = false;
    }

    @Override
    public void success(SillyEndlessResponse<Comment> commentSillyEndlessResponse, Response response) {
        // counter is 0 only before the first success. Example: page 0 arrives, it replaces the
        // list and counter becomes 1; page 1 then arrives with counter 1, is appended, and counter
        // becomes 2.
        if (counter == 0) {
            counter++;
            setComments(commentSillyEndlessResponse.getItems());
            loadingMoreDone();
        } else {
            counter++;
            addComments(commentSillyEndlessResponse.getItems());
            loadingMoreDone();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.e(TAG, "rid : " + error.getMessage());
        // The spinners stop, and Retry asks for the same page again.
        findViewById(R.id.loading).setVisibility(View.GONE);
        loadingMoreDone();
        Snackbar.make(findViewById(android.R.id.content), "خطای دریافت اطلاعات", Snackbar.LENGTH_INDEFINITE).setAction("تلاش مجدد", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through onScrollToEnd, which requests the page given by counter
                // rather than by its argument.
                onScrollToEnd(counter);
            }
        }).show();
    }

    /**
     * Advanced only in success, so a failed request leaves it unchanged and its Retry asks for the
     * same page.
     */
    int counter = 0;

    @Override
    protected void onScrollToEnd(int currentCount) {
        super.onScrollToEnd(currentCount);
        // The page sent is counter, not currentCount, so paging moves forward only with successful
        // responses.
        App.getRestClient().getLorvavioAPI().getSongComments(songId, counter, this);
    }

    @Override
    public void sendComment(String input, String name, String email) {
        Log.d(TAG, "inputt : " + input+name);
        // The post has its own anonymous callback, separate from the list callback, so its result
        // never changes counter or the shown list.
        App.getRestClient().getLorvavioAPI().postComment(songId, name, input, new retrofit.Callback<Comment.CommentResponse>() {
            @Override
            public void success(Comment.CommentResponse commentResponse, Response response) {
                // The outcome reaches the base class as true on success and false on failure, and
                // the user also gets a long toast in each case.
                sendingFinished(true);
                Toast.makeText(CommentsActivity.this, "نظر شما با موفقیت اضافه شد", Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(CommentsActivity.this, "please try again later", Toast.LENGTH_LONG).show();
                sendingFinished(false);
                Log.e(TAG, "rid : " + error.toString());
            }
        });
    }
}
