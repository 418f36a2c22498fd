/*
 * Hands the string resource screen_pdf to TitledScreenActivity's constructor; nothing else here.
 */
package team.uplink.app.ui.controller.activities.misc;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

public class ChatPdfActivity extends TitledScreenActivity {

    public ChatPdfActivity() {
        super(R.string.screen_pdf);
    }
}
