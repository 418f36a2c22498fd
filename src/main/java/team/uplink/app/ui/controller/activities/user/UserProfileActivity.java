package team.uplink.app.ui.controller.activities.user;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Passes the string resource screen_user_profile to TitledScreenActivity's constructor and adds
 * nothing else.
 */
public class UserProfileActivity extends TitledScreenActivity {

    public UserProfileActivity() {
        super(R.string.screen_user_profile);
    }
}
