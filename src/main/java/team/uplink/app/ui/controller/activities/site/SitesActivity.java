package team.uplink.app.ui.controller.activities.site;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_sites to TitledScreenActivity's constructor; nothing else here.
 */
public class SitesActivity extends TitledScreenActivity {

    public SitesActivity() {
        super(R.string.screen_sites);
    }
}
