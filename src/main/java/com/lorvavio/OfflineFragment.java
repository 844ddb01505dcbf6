/*
 * Lists the tracks of the offline playlist from PlaylistManager in a ListView, using the
 * OFFLINE_QUEUE adapter mode. An empty list is used when there is no playlist or it has no tracks.
 * current is passed as -1. The item callback does nothing on click and returns false for every
 * removal request.
 */
package com.lorvavio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvavio.adapters.ItemsListAdapter;
import com.lorvavio.callback.ItemClickCallback;
import com.lorvavio.model.PlayList;
import com.lorvavio.model.Track;

import java.util.LinkedList;
import java.util.List;

/**
 * <h1>OfflineFragment of the application</h1>
 * Holds views of the {@link OfflineFragment},
 * Showing offline musics annd videos!
 */
public class OfflineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list);

        int current;

        current=-1;
        List<Track> trackList = new LinkedList<>();
        // The playlist is read once per onCreateView, so the list reflects the offline playlist as
        // it was when the view was created.
        PlayList list_track = PlaylistManager.getInstance().getOfflinePlayList();
        if (list_track != null && list_track.getTracks() != null) {
            trackList = list_track.getTracks();
        }

        ItemsListAdapter adapter = new ItemsListAdapter(getContext(), trackList, current, ItemsListAdapter.OFFLINE_QUEUE, new ItemClickCallback() {
            @Override
            public void onclick(int index) {

            }

            @Override
            public boolean onTryToRemove(Track track) {
                return false;
            }
        });
        // The adapter is built locally and not kept in a field, so nothing outside this method can
        // update it later.
        listView.setAdapter(adapter);
        return rootView;
    }
}
