package team.uplink.app.ui.controller.activities.tags;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_tags to TitledScreenActivity's constructor; nothing else here.
 */
public class SelectTagsActivty extends TitledScreenActivity {

    public SelectTagsActivty() {
        super(R.string.screen_tags);
    }
}
