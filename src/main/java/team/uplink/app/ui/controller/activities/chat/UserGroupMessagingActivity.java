/*
 * Passes the string resource screen_user_group_chat to TitledScreenActivity's constructor; no
 * other code of its own.
 */
package team.uplink.app.ui.controller.activities.chat;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

public class UserGroupMessagingActivity extends TitledScreenActivity {

    public UserGroupMessagingActivity() {
        super(R.string.screen_user_group_chat);
    }
}
