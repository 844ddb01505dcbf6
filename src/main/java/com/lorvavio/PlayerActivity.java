package com.lorvavio;

import android.os.Bundle;

import com.lorvavio.base_activity.BasePlayerActivity;
import com.lorvavio.util.GeneralValues;

/**
 * The audio player. Started with ACTION_NEW_NOTIF (by a push or a home slide), it fetches the song
 * by its "song_id" extra instead of showing the queue it was given.
 */
public class PlayerActivity extends BasePlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isnotif = GeneralValues.ACTION_NEW_NOTIF.equals(getIntent().getAction());
        super.onCreate(savedInstanceState);
    }
}
