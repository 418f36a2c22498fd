/*
 * Passes the string resource screen_form_requests to TitledScreenActivity's constructor and adds
 * nothing else.
 */
package team.uplink.app.ui.controller.activities.form;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

public class FormRequestsActivity extends TitledScreenActivity {

    public FormRequestsActivity() {
        super(R.string.screen_form_requests);
    }
}
