/*
 * Shows the stored playlists inside a fragment and lets the user create a new one or pick one.
 * onCreateView reads the mode from the arguments, wires the text box and add button to readInput,
 * and fills the list through addToList, which handles both the stored entries and newly created
 * ones. In select mode a tapped row adds the passed track to that playlist and finishes the host;
 * otherwise it opens PlayingQueue for that playlist. The host must be an Activity, because context
 * is cast to one.
 */
package com.lorvavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavio.model.Track;
import com.lorvavio.util.BundleData;
import com.lorvavio.util.Util;

import java.util.HashMap;
import java.util.Map;

public class PlayListFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the listeners built there can use it. It
     * is cast to Activity for focus, finish and startActivityForResult.
     */
    Context context;
    /**
     * Holds 0 when no arguments were given, otherwise the KEY_MODE argument. It is only compared
     * with SELECT_PLAY_LIST, so any other value means browse mode.
     */
    int mode;
    Bundle bundle;
    /**
     * Filled only in select mode, where a row click reads its name, so the caller must pass it
     * under KEY_TRACK.
     */
    Track selectedTrack;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        bundle = getArguments();
        if (bundle == null) {
            mode = 0;
        } else {
            mode = bundle.getInt(BundleData.KEY_MODE);
        }

        final View inflatedView = inflater.inflate(R.layout.fragment_play_list, container, false);
        LinearLayout list = (LinearLayout) inflatedView.findViewById(R.id.list);
        // Empties the container so it holds only the rows that addToList adds below.
        list.removeAllViews();

        if (mode == BundleData.SELECT_PLAY_LIST) {
            selectedTrack = bundle.getParcelable(BundleData.KEY_TRACK);
        }


        // This may be null when nothing has been stored yet. The null check further down then
        // leaves the list empty and the status view showing.
        HashMap<Long, String> playLists = PlaylistManager.getInstance().getAllPlaylists();

        final EditText input = (EditText) inflatedView.findViewById(R.id.input);
        input.setTypeface(Util.getPrimaryTypeFace(context));
        final View addButton = inflatedView.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                readInput(inflatedView);

                // The keyboard is hidden only when some view holds focus, because that view's
                // window token is needed.
                if (((Activity) context).getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
                }

            }
        });
        input.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The add button is dimmed to 0.1 opacity while the box is empty and restored at
                // the first character. Clearing the box in readInput dims it again.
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
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the playlist is created.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    readInput(inflatedView);
                }
                return false;
            }
        });

        if (playLists != null) {
            // HashMap iteration order is unspecified and addToList inserts at the top, so the
            // first rows are not ordered by creation time.
            for (Map.Entry<Long, String> entry : playLists.entrySet()) {
                addToList(inflatedView, entry.getKey().longValue(), entry.getValue());
            }
        }

        return inflatedView;
    }

    /**
     * Creates a playlist from the text box when it is non-empty. A string of only spaces such as "
     * " has length 2 and passes the check. The new row is shown at once with the id that
     * PlaylistManager returns, and then the box is cleared.
     */
    private void readInput(View inflatedView) {

        EditText input = (EditText) inflatedView.findViewById(R.id.input);

        String str = input.getText().toString();

        if (str.length() != 0) {

            long generatedID = PlaylistManager.getInstance().addPlaylist(str);

            addToList(inflatedView, generatedID, str);
            input.setText("");
        }
    }

    /**
     * Inflates one playlist row and inserts it at index 0, so a later row appears above earlier
     * ones. It also hides the status view, which therefore stays visible only while no row has
     * been added. The click listener captures id and name.
     */
    private void addToList(View inflatedView, final long id, final String name) {

        LinearLayout list = (LinearLayout) inflatedView.findViewById(R.id.list);
        inflatedView.findViewById(R.id.status).setVisibility(View.GONE);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.playlist_item, null);
        TextView textView = (TextView) ll.findViewById(R.id.name);
        textView.setText(name);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.animateView(v);
                // In select mode the track is stored in this playlist, a toast names the track and
                // the playlist, and the host closes. In browse mode the playlist's tracks are
                // opened.
                if (mode == BundleData.SELECT_PLAY_LIST) {

                    PlaylistManager.getInstance().addTrackToPlaylist(id, selectedTrack);
                    Toast.makeText(context, selectedTrack.getName() + " به " + name + " اضافه شد", Toast.LENGTH_LONG).show();
                    ((Activity) context).finish();

                } else {

                    // The request is started on the host activity, so a DELETED result for
                    // CHECK_DELETE reaches that activity's onActivityResult and not this fragment.
                    Intent intent = new Intent(context, PlayingQueue.class);
                    intent.putExtra(BundleData.KEY_MODE, BundleData.VALUE_PLAY_LIST);
                    intent.putExtra(BundleData.KEY_ID, id);

                    ((Activity) context).startActivityForResult(intent, BundleData.CHECK_DELETE);

                }

            }
        });
        textView.setTypeface(Util.getPrimaryTypeFace(context));
        list.addView(ll, 0);
    }

}
