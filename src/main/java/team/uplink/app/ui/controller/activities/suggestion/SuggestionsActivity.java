package team.uplink.app.ui.controller.activities.suggestion;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Passes the string resource screen_suggestions to TitledScreenActivity's constructor and adds
 * nothing else.
 */
public class SuggestionsActivity extends TitledScreenActivity {

    public SuggestionsActivity() {
        super(R.string.screen_suggestions);
    }
}
