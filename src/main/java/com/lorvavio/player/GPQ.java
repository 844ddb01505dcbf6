/*
 * Keeps playback queues: a track list with its position, and a separate video list with its own
 * position. Two static instances exist: getInstance() and getInstance(false) return one, and
 * getInstance(true) returns the other, which MediaService reads while a track plays. copyIt fills
 * one instance's track queue from another's. Both positions start at -1, so nothing is current
 * until an index is set.
 */
package com.lorvavio.player;

import android.util.Log;

import com.lorvavio.model.Track;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GPQ {
    private List<Track> queue = new ArrayList<>();
    /**
     * At the starting value of -1, getCurrentTrack calls get(-1), which throws
     * IndexOutOfBoundsException.
     */
    private int index = -1;
    private List<Track> video_queue = new ArrayList<>();
    private int video_index = -1;
    private static final GPQ gpq = new GPQ();
    private static final GPQ playingGpq = new GPQ();

    public static GPQ getInstance() {
        return gpq;
    }

    public static GPQ getInstance(boolean playing) {
        if (playing) return playingGpq;
        else return gpq;
    }

    public int getVideo_index() {
        return video_index;
    }

    public void setVideo_index(int video_index) {
        this.video_index = video_index;
    }

    public List<Track> getVideo_queue() {
        return video_queue;
    }

    public void setVideo_queue(List<Track> video_queue, int index) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to it
        // appear in this queue.
        this.video_queue = video_queue;
        this.video_index = index;
    }

    public Track getCurrentVideo() {
        Log.w("GPQ", "getCurrentVideo: ~>" + video_queue.size() + "/" + video_index);
        // Clamps an index that is past the end back to the last item; for example, with size 3 and
        // index 5 it becomes 2. An empty list gives -1, so get then throws, and a negative index
        // is not clamped.
        if (video_index >= video_queue.size()) {
            video_index = video_queue.size() - 1;
        }
        return video_queue.get(video_index);
    }

    public List<Track> getQueue() {
        return queue;
    }

    public void setQueue(List<Track> queue, int index) {
        this.queue = queue;
        this.index = index;
        Log.d("queue set", "list count " + queue.size());
    }

    public Track getCurrentTrack() {
        return queue.get(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        Log.d("queue set", "index " + index);
    }

    /**
     * Appends in order to whatever list the queue holds now, which may be a list handed in through
     * setQueue.
     */
    public void addToQueue(List<Track> songs) {
        for (int i = 0; i < songs.size(); i++) {
            Track song = songs.get(i);
            queue.add(song);
        }
    }

    public void copyIt(GPQ g) {
        // Takes g's index and a shallow copy of g's track list, so later changes to g's list do
        // not reach this one, though both lists share the same Track objects. The video queue and
        // video index are not copied.
        setIndex(g.getIndex());
        setQueue(copyIt(g.getQueue()), g.getIndex());
    }

    private List<Track> copyIt(List<Track> t) {
        List<Track> temp = new LinkedList<>();
        for (Track ss : t) {
            temp.add(ss);
        }
        return temp;
    }
}
