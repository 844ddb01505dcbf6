/*
 * Turns media controller calls into calls on the callback binder of the session that
 * PlaybackManager's service owns. The Controller and Transport shadows both route through deliver,
 * which finds that binder by reflection, so the commands reach the session's callback as they
 * would from another process.
 */
package com.lorvavio.player;

import android.content.Intent;
import android.media.session.MediaController;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The host's part: Android's media session service, which Robolectric leaves out. On a device a
 * controller hands its transport commands and media buttons to the system, which passes them on to
 * the session's callback binder; these shadows do the same for the app's one session (MediaService's).
 */
public class SystemMediaSessions {

    /**
     * Reads the session's private mCbStub field and calls the named method on it; each of these
     * binder methods takes a caller package and two ints before its own arguments, so those three
     * are prepended as the system UI package and 0, 0.
     */
    static void deliver(String command, ClassParameter<?>... args) {
        Object callbackBinder = ReflectionHelpers.getField(
                PlaybackManager.get().getService().getSession().getMediaSession(), "mCbStub");
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 3];
        all[0] = from(String.class, "com.android.systemui");
        all[1] = from(int.class, 0);
        all[2] = from(int.class, 0);
        System.arraycopy(args, 0, all, 3, args.length);
        ReflectionHelpers.callInstanceMethod(callbackBinder, command, all);
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The key event travels inside an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT,
            // and true is returned whether or not the session handled it.
            deliver("onMediaButtonFromController", from(Intent.class,
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport extends ShadowTransportControls {
        @Implementation
        protected void play() {
            deliver("onPlay");
        }

        @Implementation
        protected void pause() {
            deliver("onPause");
        }

        @Implementation
        protected void stop() {
            deliver("onStop");
        }

        @Implementation
        protected void skipToNext() {
            deliver("onNext");
        }

        @Implementation
        protected void skipToPrevious() {
            deliver("onPrevious");
        }

        @Implementation
        protected void seekTo(long position) {
            // Only seekTo carries an argument, the position passed through unchanged as a long.
            deliver("onSeekTo", from(long.class, position));
        }
    }
}
