/*
 * Passes the string resource screen_applications to TitledScreenActivity's constructor and adds
 * nothing else.
 */
package team.uplink.app.ui.controller.activities.misc;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

public class ApplicationsActivity extends TitledScreenActivity {

    public ApplicationsActivity() {
        super(R.string.screen_applications);
    }
}
