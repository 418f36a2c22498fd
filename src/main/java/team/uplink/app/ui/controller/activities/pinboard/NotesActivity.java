package team.uplink.app.ui.controller.activities.pinboard;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_notes to TitledScreenActivity's constructor; nothing else here.
 */
public class NotesActivity extends TitledScreenActivity {

    public NotesActivity() {
        super(R.string.screen_notes);
    }
}
