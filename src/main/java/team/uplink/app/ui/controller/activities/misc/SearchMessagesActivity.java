package team.uplink.app.ui.controller.activities.misc;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Passes the string resource screen_search to TitledScreenActivity's constructor and adds nothing
 * else.
 */
public class SearchMessagesActivity extends TitledScreenActivity {

    public SearchMessagesActivity() {
        super(R.string.screen_search);
    }
}
