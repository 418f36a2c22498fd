/*
 * Passes the string resource screen_tag_group_chat to TitledScreenActivity's constructor and adds
 * nothing else.
 */
package team.uplink.app.ui.controller.activities.chat;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

public class TagGroupMessagingActivity extends TitledScreenActivity {

    public TagGroupMessagingActivity() {
        super(R.string.screen_tag_group_chat);
    }
}
