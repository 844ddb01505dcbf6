/*
 * Lists the stored playlists, creates new ones from a text box, and either adds a passed track to
 * the tapped playlist or opens that playlist in PlayingQueue. setPage builds the whole screen. It
 * runs on creation and runs again when PlayingQueue reports that the opened playlist was deleted,
 * so the list is rebuilt from storage. Both the first load and readInput add rows through
 * addToList, which puts each new row at the top.
 */
package com.lorvavio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavio.base_activity.BaseActivity;
import com.lorvavio.model.Track;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

import java.util.HashMap;
import java.util.Map;

public class PlayListsActivity extends BaseActivity {

    /**
     * Read from KEY_MODE with ALL_PLAY_LIST as the default. SELECT_PLAY_LIST makes row clicks add
     * selectedTrack and changes the toolbar title.
     */
    int mode;
    Track selectedTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_lists);
        setPage();
    }

    /**
     * Resets the status view to visible and empties the list before refilling it, so a rerun after
     * a deletion leaves no stale rows. The status view stays visible only if addToList is never
     * reached.
     */
    private void setPage() {
        findViewById(R.id.status).setVisibility(View.VISIBLE);
        TextView statusTextView = (TextView) findViewById(R.id.status);
        statusTextView.setTypeface(Util.getPrimaryTypeFace(PlayListsActivity.this));

        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        list.removeAllViews();

        mode = getIntent().getIntExtra(BundleData.KEY_MODE, BundleData.ALL_PLAY_LIST);

        // selectedTrack is read only in select mode, the only mode whose row click uses it.
        if (mode == BundleData.SELECT_PLAY_LIST) {
            selectedTrack = getIntent().getParcelableExtra(BundleData.KEY_TRACK);
        }

        // Any mode other than ALL_PLAY_LIST gets the second title, select mode included.
        setToolbar().setPrimaryTitle(mode == BundleData.ALL_PLAY_LIST ? "لیست های پخش" : "انتخاب کنید").hideLine();


        // This is null when nothing has been stored yet, and the loop below is then skipped.
        HashMap<Long, String> playLists = PlaylistManager.getInstance().getAllPlaylists();

        final EditText input = (EditText) findViewById(R.id.input);
        input.setTypeface(Util.getPrimaryTypeFace(PlayListsActivity.this));
        final View addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                readInput();

                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

            }
        });
        input.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button's alpha follows the box: 1 while it holds text, 0.1 when it is empty.
                if (s.length() > 0) {
                    addButton.setAlpha(1.f);
                } else {
                    addButton.setAlpha(.1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action creates a playlist. Returning false leaves the action
                // unconsumed, so the keyboard's default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    readInput();
                }
                return false;
            }
        });

        if (playLists != null) {
            for (Map.Entry<Long, String> entry : playLists.entrySet()) {
                addToList(entry.getKey().longValue(), entry.getValue());
            }
        }

    }

    /**
     * Non-empty text, spaces included, becomes a new playlist whose id PlaylistManager returns.
     * The row is added at once and the box is cleared, which dims the button again.
     */
    private void readInput() {

        EditText input = (EditText) findViewById(R.id.input);

        String str = input.getText().toString();

        if (str.length() != 0) {

            long generatedID = PlaylistManager.getInstance().addPlaylist(str);

            addToList(generatedID, str);
            input.setText("");
        }
    }

    /**
     * Inserts the row at index 0, so rows added later appear above earlier ones, and hides the
     * status view. The click listener captures id and name.
     */
    private void addToList(final long id, final String name) {

        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        findViewById(R.id.status).setVisibility(View.GONE);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.playlist_item, null);
        TextView textView = (TextView) ll.findViewById(R.id.name);
        textView.setText(name);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.animateView(v);
                // In select mode the track is stored in this playlist, a toast names the track and
                // the playlist, and the activity closes. Otherwise PlayingQueue opens under
                // CHECK_DELETE, so a deletion can be detected on return.
                if (mode == BundleData.SELECT_PLAY_LIST) {

                    PlaylistManager.getInstance().addTrackToPlaylist(id, selectedTrack);
                    Toast.makeText(PlayListsActivity.this, selectedTrack.getName() + " به " + name + " اضافه شد", Toast.LENGTH_LONG).show();
                    PlayListsActivity.this.finish();

                } else {

                    Intent intent = new Intent(PlayListsActivity.this, PlayingQueue.class);
                    intent.putExtra(BundleData.KEY_MODE, BundleData.VALUE_PLAY_LIST);
                    intent.putExtra(BundleData.KEY_ID, id);

                    startActivityForResult(intent, BundleData.CHECK_DELETE);

                }

            }
        });
        textView.setTypeface(Util.getPrimaryTypeFace(PlayListsActivity.this));
        list.addView(ll, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a DELETED result for CHECK_DELETE rebuilds the page; any other result leaves the
        // current list as it is.
        if (requestCode == BundleData.CHECK_DELETE && resultCode == BundleData.DELETED) {
            setPage();
        }

    }
}
