package team.uplink.app.ui.controller.activities.news;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_news to TitledScreenActivity's constructor; nothing else here.
 */
public class NewsActivity extends TitledScreenActivity {

    public NewsActivity() {
        super(R.string.screen_news);
    }
}
