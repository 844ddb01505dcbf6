/*
 * Full-screen comment thread for one track; the intent supplies artist, track and an id, and the
 * toolbar shows artist and track over a translucent bar. The send button requires text and opens a
 * dialog that requires a name. That dialog calls sendComment with the input disabled and a
 * progress bar shown in place of the button, until sendingFinished. setComments builds the list
 * and addComments appends to it. Scrolling near the end calls onScrollToEnd once per new list size
 * and shows a footer spinner until loadingMoreDone.
 */
package com.lorvavio.base_activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavio.R;
import com.lorvavio.adapters.CommentsAdapter;
import com.lorvavio.model.Comment;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

import java.util.List;

public class BaseCommentsActivity extends BaseOnGoingFragmentActivity {

    /**
     * Null until setComments runs, so addComments before that drops the items.
     */
    CommentsAdapter adapter;
    EditText input;
    /**
     * List size at the last load-more request; it starts at 0, so an empty list never asks for
     * more.
     */
    int last;
    ProgressBar sendingComment;
    ImageView sendButton;
    View loading, loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_comments);

        Intent intent = getIntent();
        String artist = intent.getStringExtra("artist");
        String track = intent.getStringExtra(BundleData.KEY_TRACK);
        String sid = intent.getStringExtra("sid");

        // The sid extra must be present, since equals is called on it. When it matches
        // Util.blurredId as text, the background shows the bitmap held in Util.blurred.
        if(sid.equals( Util.blurredId + "")) {
            ImageView backgroundBlurred = (ImageView) findViewById(R.id.background_blurred);
            backgroundBlurred.setImageBitmap(Util.blurred);
        }

        setCurrentTrack(artist, track);
        sendingComment = (ProgressBar) findViewById(R.id.sendingComment);
        loading = findViewById(R.id.loading);
        loadingMore = findViewById(R.id.loading_more);
        sendButton = (ImageView) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.animateView(v);
                input = (EditText) findViewById(R.id.input);
                String inputText = input.getText().toString();
                if(inputText.equals("")){
                    Toast.makeText(BaseCommentsActivity.this, "کامنت خود را وارد کنید", Toast.LENGTH_LONG).show();
                }else {
                    showDialog();
                }
            }
        });
    }

    protected void sendComment(String comment, String name, String email){

    }

    /**
     * Relies on input having been assigned by a send click. The text is cleared only on success,
     * so a failed comment stays for another try.
     */
    protected void sendingFinished(boolean successful){
        toggleLoading(false);
        input.setEnabled(true);
        if(successful) {
            input.setText("");
        }
    }

    private void toggleLoading(boolean choice) {
        sendButton.setVisibility(choice ? View.GONE : View.VISIBLE);
        sendingComment.setVisibility(choice ? View.VISIBLE : View.GONE);
    }

    protected void addComments(List<Comment> comment) {
        if(adapter != null) {
            adapter.addItems(comment);
        }
    }

    protected void setComments(List<Comment> comments){
        loading.setVisibility(View.GONE);
        ListView list = (ListView) findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);
        adapter = new CommentsAdapter(this, comments);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("WEfsdfsdf",firstVisibleItem + " "  + visibleItemCount + " " + totalItemCount + " last " + last );
                int subtractor = 3;
                // With 3 as slack: first visible 10, visible 8 and total 20 give 21 > 20, so
                // onScrollToEnd(20) runs and last becomes 20. It fires again only once the list
                // grows past 20.
                if(firstVisibleItem + visibleItemCount + subtractor  > totalItemCount && totalItemCount > last){
                    onScrollToEnd(totalItemCount);
                    last = totalItemCount;
                }
            }
        });
    }

    protected void onScrollToEnd(int currentCount){
        loadingMore.setVisibility(View.VISIBLE);
    }

    protected void loadingMoreDone(){
        loadingMore.setVisibility(View.GONE);
    }

    private void setCurrentTrack(String artist, String track){
        // Alpha 150 of 255 gives a semi-transparent black toolbar.
        setToolbar().setPrimaryTitle(artist).setSecondaryTitle(track).setBackground(Color.argb(150,0,0,0));
    }

    protected void showDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog,null);
        TextView title = (TextView) view.findViewById(R.id.title);
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView email = (TextView) view.findViewById(R.id.email);
        TextView send = (TextView) view.findViewById(R.id.send);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);


        title.setTypeface(Util.getPrimaryTypeFace(this));
        name.setTypeface(Util.getPrimaryTypeFace(this));
        email.setTypeface(Util.getPrimaryTypeFace(this));
        send.setTypeface(Util.getPrimaryTypeFace(this));
        cancel.setTypeface(Util.getPrimaryTypeFace(this));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameText = name.getText().toString();
                // Only the name is required; sendComment receives an empty string as email.
                if(nameText.equals("")){
                    Toast.makeText(BaseCommentsActivity.this, "اطلاعات ناقص", Toast.LENGTH_LONG).show();
                }else{
                    input = (EditText) findViewById(R.id.input);
                    String inputText = input.getText().toString();
                    // The input is locked and the button swapped for the progress bar until
                    // sendingFinished undoes both.
                    input.setEnabled(false);
                    sendComment(inputText,nameText,"");
                    toggleLoading(true);
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
