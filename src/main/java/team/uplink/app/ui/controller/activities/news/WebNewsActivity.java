package team.uplink.app.ui.controller.activities.news;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_web_news to TitledScreenActivity's constructor; nothing else
 * here.
 */
public class WebNewsActivity extends TitledScreenActivity {

    public WebNewsActivity() {
        super(R.string.screen_web_news);
    }
}
