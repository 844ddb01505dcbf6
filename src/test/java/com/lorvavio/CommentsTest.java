/*
 * Opens CommentsActivity for a song id, with track and artist extras, and checks its comment list.
 * The checks cover paging, row dates and times, sending through the name dialog, the validation
 * toasts, and retry after a failed page. Comments are seeded and read back through api() with
 * fetch. The screen is driven by setting text and clicking, with waitFor polling for each
 * asynchronous load. send wraps the two steps of sending: the comment box and its send button,
 * then the name dialog when one opens.
 */
package com.lorvavio;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavio.model.Comment;
import com.lorvavio.model.responses.SillyEndlessResponse;
import com.lorvavio.util.JalaliCalendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommentsTest extends AppHost {

    /** The app's MediaService runs, as MainActivity sets it up at start (Robolectric's end of the app asks it). */
    @Before
    public void serviceRunning() {
        bindableMediaService().setUp();
    }

    private static CommentsActivity open(String sid) {
        Intent intent = new Intent(app(), CommentsActivity.class)
                .putExtra("sid", sid).putExtra("track", "Rooya (Studio)").putExtra("artist", "Arash Nourbakhsh");
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    /** Types the comment, taps send and, when the name dialog opens, types the name and taps its send. */
    private static void send(CommentsActivity activity, String comment, String name) {
        ((EditText) activity.findViewById(R.id.input)).setText(comment);
        // The latest dialog is noted before the click so a newly opened one can be told apart;
        // when the click opens none, as with an empty comment, only the first step runs.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.sendButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != before) {
            ((TextView) dialog.findViewById(R.id.name)).setText(name);
            dialog.findViewById(R.id.send).performClick();
        }
    }

    @Test
    public void listsTheCommentsPageByPageAndSendsOne() throws Exception {
        for (int i = 1; i <= 13; i++) {
            int n = i;
            // Thirteen comments, Visitor 1 to Visitor 13, are posted on song 206 before the screen
            // opens; fetch's results are not kept.
            AppHost.<Comment.CommentResponse>fetch(cb -> api().postComment("206", "Visitor " + n, "Comment " + n, cb));
        }
        CommentsActivity activity = open("206");
        assertEquals("Arash Nourbakhsh", text(activity, R.id.trackName));
        assertEquals("Rooya (Studio)", text(activity, R.id.artistName));
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TextView date = (TextView) list.getChildAt(0).findViewById(R.id.date);
        // The newest comment comes first, so the first row is Visitor 13.
        assertEquals("Visitor 13", ((TextView) list.getChildAt(0).findViewById(R.id.user)).getText().toString());
        // The row's date begins with today's date as JalaliCalendar formats it.
        assertTrue(date.getText().toString().startsWith(new JalaliCalendar().perSianMilliSec(System.currentTimeMillis())));
        // The counts trace the paging: at least 6 rows at first, 12 once the last row is shown,
        // then 13 after row 11 is shown, i.e. pages of six and a last page of one.
        waitFor(() -> list.getAdapter().getCount() >= 6);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == 12);
        list.setSelection(11);
        waitFor(() -> list.getAdapter().getCount() == 13);

        send(activity, "Lovely", "Guest");
        // The input is disabled while the send is in flight; it is enabled again afterwards and
        // cleared, and the success toast shows.
        assertFalse(activity.findViewById(R.id.input).isEnabled());
        waitFor(() -> activity.findViewById(R.id.input).isEnabled());
        assertEquals("", text(activity, R.id.input));
        assertEquals("نظر شما با موفقیت اضافه شد", ShadowToast.getTextOfLatestToast());
        // Reading page 0 back through the API shows the new comment first, with the name typed in
        // the dialog.
        SillyEndlessResponse<Comment> page = fetch(cb -> api().getSongComments("206", 0, cb));
        assertEquals("Guest", page.getItems().get(0).getUser());
        assertEquals("Lovely", page.getItems().get(0).getBody());
    }

    @Test
    public void emptyCommentOrNameShowsItsToastAndAFailedSendKeepsTheText() throws Exception {
        CommentsActivity activity = open("999");
        // An empty comment shows its toast without a dialog; an empty name shows another toast
        // while the dialog stays open.
        send(activity, "", "Guest");
        assertEquals("کامنت خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        send(activity, "Lovely", "");
        assertEquals("اطلاعات ناقص", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is dismissed first so send sees the new one; on song 999 the send fails with
        // "please try again later", and the typed text stays with the input enabled.
        send(activity, "Lovely", "Guest");
        waitFor(() -> "please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Lovely", text(activity, R.id.input));
        assertTrue(activity.findViewById(R.id.input).isEnabled());
    }

    @Test
    public void eachCommentShowsItsOwnTimeOfDay() throws Exception {
        CommentsActivity activity = open("108");
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        long[] created = {1504400000L, 1504300000L}; // the seed's two comments on 108, newest first
        for (int row = 0; row < 2; row++) {
            // Each expected time is that epoch second in the device's zone, written as two-digit
            // hour and minute around " : ", e.g. 09 : 05.
            ZonedDateTime at = Instant.ofEpochSecond(created[row]).atZone(ZoneId.systemDefault());
            String date = ((TextView) list.getChildAt(row).findViewById(R.id.date)).getText().toString();
            assertTrue(date, date.endsWith(String.format("%02d : %02d", at.getHour(), at.getMinute())));
        }
    }

    @Test
    public void aPageThatFailsStopsTheSpinnerAndItsRetryLoadsIt() throws Exception {
        apiDown(true);
        CommentsActivity activity = open("101");
        // A failed page shows a snackbar; its action view turning up under snackbar_action is the
        // sign that the failure was handled.
        waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);
        // The loading spinner must be hidden once the page has failed.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        apiDown(false);
        activity.findViewById(R.id.snackbar_action).performClick();
        ListView list = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }
}
