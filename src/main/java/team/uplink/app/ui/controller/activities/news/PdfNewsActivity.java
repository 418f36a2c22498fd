package team.uplink.app.ui.controller.activities.news;

import team.uplink.app.R;
import team.uplink.app.ui.controller.activities.TitledScreenActivity;

/**
 * Hands the string resource screen_pdf_news to TitledScreenActivity's constructor; nothing else
 * here.
 */
public class PdfNewsActivity extends TitledScreenActivity {

    public PdfNewsActivity() {
        super(R.string.screen_pdf_news);
    }
}
