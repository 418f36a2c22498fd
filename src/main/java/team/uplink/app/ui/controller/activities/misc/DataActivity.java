/*
 * Hands the string resource screen_documents to TitledScreenActivity's constructor; nothing else
 * here.
 */
package team.uplink.app.ui.controller.activities.misc;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

public class DataActivity extends TitledScreenActivity {

    public DataActivity() {
        super(R.string.screen_documents);
    }
}
