package team.uplink.app.ui.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that are only opened in this app: each shows its name as the title and
 * nothing else.
 */
public abstract class TitledScreenActivity extends AppCompatActivity {

    private final int mTitleRes;

    /**
     * Subclasses pass a string resource id. It is applied on every creation, including after
     * recreation.
     */
    protected TitledScreenActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);
    }
}
