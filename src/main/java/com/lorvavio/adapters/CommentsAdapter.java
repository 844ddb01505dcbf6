/*
 * Adapts a list of comments to a list widget, showing each comment's user, its body and a date
 * line. The date line is built from the comment's timestamp as a JalaliCalendar date followed by a
 * zero-padded 24-hour time. addItems appends to the list it holds and refreshes the widget, so the
 * list passed in must accept addAll.
 */
package com.lorvavio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavio.R;
import com.lorvavio.model.Comment;
import com.lorvavio.util.JalaliCalendar;
import com.lorvavio.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, so addItems changes it in place.
     */
    List<Comment> comments;
    Context context;

    public CommentsAdapter (Context context, List<Comment> comments) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getCount () {
        return comments.size ();
    }

    @Override
    public long getItemId (int i) {
        return 0;
    }

    @Override
    public Object getItem (int i) {
        return i;
    }

    public void addItems (List<Comment> comments) {
        this.comments.addAll (comments);
        notifyDataSetChanged ();
    }

    @Override
    public View getView (int i, View view, ViewGroup viewGroup) {

        // A new row view is inflated on every call.
        view = ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.comment_layout, null);
        TextView dateLabel = (TextView) view.findViewById (R.id.date);

        TextView user = (TextView) view.findViewById (R.id.user);
        TextView body = (TextView) view.findViewById (R.id.body);

        Comment comment = comments.get (i);

        String    hourText;


        // The hour and minute shown are the comment's own, in the device's time zone like its date.
        // comment.getDate() holds seconds; multiplying by 1000 gives milliseconds. A non-numeric
        // date throws NumberFormatException.
        Calendar cal = Calendar.getInstance();
        Date commentTime = new Date(Long.parseLong(comment.getDate()) * 1000);

        cal.setTime(commentTime);

        int hour;

        // Calendar.HOUR runs from 0 to 11, so adding 12 after noon gives a 24-hour value: at 3:05
        // PM, HOUR reads 3 and the row shows 15.
        if (cal.get(Calendar.AM_PM)==Calendar.AM) {
            hour = cal.get(Calendar.HOUR);
        }
        else {
            hour = cal.get(Calendar.HOUR);
            hour = hour + 12;
        }

        // Pads the hour to two digits, so 9 shows as "09"; the minute below is padded the same
        // way.
        if (hour >= 10) {
            hourText = String.valueOf(hour);
        } else {
            hourText = "0" + String.valueOf(hour);
        }
        String minuteText;
        if (cal.get(Calendar.MINUTE) >= 10){
            minuteText = String.valueOf(cal.get(Calendar.MINUTE));
        }else {
            minuteText = "0" + String.valueOf(cal.get(Calendar.MINUTE));
        }


        JalaliCalendar jalaliCalendar = new JalaliCalendar ();

        // The date text comes from JalaliCalendar for the same instant, followed by three spaces
        // and the time, for example "15 : 05".
        dateLabel.setText (jalaliCalendar.perSianMilliSec(commentTime.getTime()) +"   "+ hourText +" : " + minuteText);
        user.setText (comment.getUser ());
        body.setText (comment.getBody ());
        dateLabel.setTypeface (Util.getPrimaryTypeFace (context));
        user.setTypeface (Util.getPrimaryTypeFace (context));
        body.setTypeface (Util.getPrimaryTypeFace (context));
        return view;
    }
}
