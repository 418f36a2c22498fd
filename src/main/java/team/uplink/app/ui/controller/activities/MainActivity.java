package team.uplink.app.ui.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.ErrorMessageHelper;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.objects.News;
import team.uplink.app.mqtt.bcreceiver.ErrorMessageReceiver;
import team.uplink.app.mqtt.bcreceiver.news.SpecificNewsReceiver;
import team.uplink.app.mqtt.bcreceiver.user.MyUserUpdatedReceiver;
import team.uplink.app.mqtt.handler.ErrorMessageHandler;
import team.uplink.app.mqtt.handler.news.SpecificNewsHandler;
import team.uplink.app.mqtt.handler.user.MyUserUpdatedHandler;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.ui.controller.fragments.misc.OverviewFragment;

/**
 * Start screen: hosts the overview. The login gate is BaseActivity's.
 */
public class MainActivity extends BaseActivity implements SpecificNewsHandler, ErrorMessageHandler, MyUserUpdatedHandler {

    /**
     * Page asked for with the "pager_position" extra; the overview is the only page here.
     */
    public static final int MAIN_GROUPS_FRAGMENT_INDEX = 0;

    /**
     * The overview is found again under this tag after recreation, so it is reused and not added a
     * second time.
     */
    private static final String OVERVIEW_TAG = "overview";

    /**
     * Tells this storage permission request apart from other requests of this activity.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 701;

    private OverviewFragment mOverviewFragment;
    private SpecificNewsReceiver mSpecificNewsReceiver;
    private ErrorMessageReceiver mErrorRcv;
    private MyUserUpdatedReceiver mMyUserUpdatedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager has already restored the overview. It must be
        // reused here, or a second overview would be stacked on top.
        mOverviewFragment = (OverviewFragment) getSupportFragmentManager().findFragmentByTag(OVERVIEW_TAG);
        if (mOverviewFragment == null) {
            mOverviewFragment = OverviewFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, mOverviewFragment, OVERVIEW_TAG)
                    .commit();
        }

        // The chat screens close without it, so the logged-in user is asked here until it is allowed
        if (MyUserManager.getInstance().isLoggedIn() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BaseActivity has sent a logged-out user to the login and finished this screen.
        if (isFinishing()) {
            return;
        }
        // Receivers are created on every resume and dropped in onPause, so broadcasts reach this
        // screen only while it is in the foreground.
        mSpecificNewsReceiver = new SpecificNewsReceiver();
        mSpecificNewsReceiver.registerHandler(this);
        // Action names carry the company prefix; a filter without it would match nothing sent with
        // the prefix.
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mSpecificNewsReceiver,
                new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "SPECIFIC_NEWS_INTENT"));
        mErrorRcv = new ErrorMessageReceiver();
        mErrorRcv.registerHandler(this);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mErrorRcv,
                new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "ERROR_INTENT"));
        mMyUserUpdatedReceiver = new MyUserUpdatedReceiver();
        mMyUserUpdatedReceiver.registerHandler(this);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mMyUserUpdatedReceiver,
                new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "MY_USER_UPDATED_INTENT"));

        // Runs on every resume, after the three receivers are registered.
        checkAppVersion();
    }

    @Override
    protected void onPause() {
        // The null checks cover an onResume that returned early for a finishing screen and
        // registered nothing.
        if (mSpecificNewsReceiver != null) {
            mSpecificNewsReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mSpecificNewsReceiver);
            mSpecificNewsReceiver = null;
        }
        if (mErrorRcv != null) {
            mErrorRcv.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mErrorRcv);
            mErrorRcv = null;
        }
        if (mMyUserUpdatedReceiver != null) {
            mMyUserUpdatedReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mMyUserUpdatedReceiver);
            mMyUserUpdatedReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 312: the own profile was open; its picture may have changed.
        if (requestCode == 312) {
            mOverviewFragment.updateUserView();
        }
    }

    @Override
    public void handleSpecificNews(List<News> newsList) {
        // The handler is not assumed to be on the main thread, so the fragment is only touched
        // there.
        runOnUiThread(() -> mOverviewFragment.onNewsReceived(newsList));
    }

    /**
     * The overview binds the user's header, admin row and badges when its view is created, so it
     * is shown anew once the logged-in user is stored.
     */
    @Override
    public void handleMyUserUpdated() {
        // Detach followed by attach in one transaction recreates the fragment's view while keeping
        // the same fragment instance and its fields.
        runOnUiThread(() -> getSupportFragmentManager().beginTransaction()
                .detach(mOverviewFragment)
                .attach(mOverviewFragment)
                .commit());
    }

    /**
     * A failed news request ends the overview's progress (no news to open) and says why.
     */
    @Override
    public void handleErrorMessage(StatusCode code, MessageType type) {
        if (type == MessageType.SPECIFIC_NEWS) {
            runOnUiThread(() -> {
                // A null list is the overview's signal that no news came.
                mOverviewFragment.onNewsReceived(null);
                ErrorMessageHelper.showErrorMessage(findViewById(android.R.id.content), code, type);
            });
        }
    }

    /**
     * Refreshes the notification badges after a count was reset. The overview is the only page
     * and shows every badge, so the position does not matter.
     */
    public void updateBottomNavigation(int position) {
        // Each badge is refreshed only while its feature is enabled for the user.
        if (MyUserManager.getInstance().arePinboardsEnabled()) {
            mOverviewFragment.updatePinboardsBadge();
        }
        if (MyUserManager.getInstance().areApplicationsEnabled()) {
            mOverviewFragment.updateApplicationBadge();
        }
    }
}
