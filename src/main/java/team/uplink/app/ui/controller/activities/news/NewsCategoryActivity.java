package team.uplink.app.ui.controller.activities.news;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Passes the string resource screen_news_category to TitledScreenActivity's constructor and adds
 * nothing else.
 */
public class NewsCategoryActivity extends TitledScreenActivity {

    public NewsCategoryActivity() {
        super(R.string.screen_news_category);
    }
}
