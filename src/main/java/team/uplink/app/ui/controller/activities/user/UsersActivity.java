package team.uplink.app.ui.controller.activities.user;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_users to TitledScreenActivity's constructor; nothing else here.
 */
public class UsersActivity extends TitledScreenActivity {

    public UsersActivity() {
        super(R.string.screen_users);
    }
}
