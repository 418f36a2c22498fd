package team.uplink.app.ui.controller.activities.misc;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_settings to TitledScreenActivity's constructor; nothing else
 * here.
 */
public class SettingsActivity extends TitledScreenActivity {

    public SettingsActivity() {
        super(R.string.screen_settings);
    }
}
