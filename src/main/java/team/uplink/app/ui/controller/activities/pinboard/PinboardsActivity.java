package team.uplink.app.ui.controller.activities.pinboard;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Passes the string resource screen_pinboards to TitledScreenActivity's constructor and adds
 * nothing else.
 */
public class PinboardsActivity extends TitledScreenActivity {

    public PinboardsActivity() {
        super(R.string.screen_pinboards);
    }
}
