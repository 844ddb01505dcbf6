/*
 * Shows a single switch bound to the blur setting, which is read and written through Util.
 */
package com.lorvavio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvavio.util.Util;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        TextView textView = (TextView) findViewById(R.id.settings_label1);
        textView.setTypeface(Util.getPrimaryTypeFace(this));

        Switch blurSwitch = (Switch) findViewById(R.id.switch1);

        // The switch is set from the stored value before the listener is attached, so this initial
        // state is not written back. Each later toggle is saved at once.
        blurSwitch.setChecked(Util.isBlurEnabled(this));

        blurSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.setBlurEnabled(SettingsActivity.this, isChecked);
            }
        });

    }
}
