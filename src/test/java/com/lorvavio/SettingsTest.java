/*
 * Checks that the settings switch shows the stored blur flag when the screen opens and writes the
 * flag back on each toggle.
 */
package com.lorvavio;

import android.widget.Switch;

import com.lorvavio.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppHost {

    @Test
    public void blurSwitchShowsTheSavedValueAndSavesEachChange() {
        bindableMediaService().setUp();
        // Storing false first shows that the switch's starting state comes from storage and not
        // from a default.
        Util.setBlurEnabled(app(), false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch blur = (Switch) activity.findViewById(R.id.switch1);
        assertFalse(blur.isChecked());
        blur.performClick();
        assertTrue(Util.isBlurEnabled(app()));
        blur.performClick();
        assertFalse(Util.isBlurEnabled(app()));
    }
}
