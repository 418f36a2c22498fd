package team.uplink.app.ui.controller.activities.misc;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_photo to TitledScreenActivity's constructor; nothing else here.
 */
public class PhotoActivity extends TitledScreenActivity {

    public PhotoActivity() {
        super(R.string.screen_photo);
    }
}
