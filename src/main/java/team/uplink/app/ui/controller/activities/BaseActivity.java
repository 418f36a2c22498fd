/*
 * Base for app screens that sends the user to login when no session exists and, while a screen is
 * visible, keeps the MQTT service and its receivers active. onResume either redirects to
 * LoginActivity or starts the service after a short delay and registers network, airplane-mode and
 * logged-out receivers. onPause unregisters whatever onResume registered, keeping each
 * resume/pause pair balanced. A logged-out broadcast reaches handleLoggedOut, which redirects the
 * same way. checkAppVersion separately refreshes cached data once after an upgrade.
 */
package team.uplink.app.ui.controller.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;

import java.util.Timer;
import java.util.TimerTask;

import team.uplink.app.MyApplication;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.messages.ApplicationsManager;
import team.uplink.app.model.manager.messages.GroupsManager;
import team.uplink.app.model.manager.messages.TagsManager;
import team.uplink.app.model.manager.messages.UserMessagesManager;
import team.uplink.app.model.util.ViewUtils;
import team.uplink.app.mqtt.bcreceiver.AirplaneModeReceiver;
import team.uplink.app.mqtt.bcreceiver.LoggedOutReceiver;
import team.uplink.app.mqtt.bcreceiver.NetworkChangeReceiver;
import team.uplink.app.mqtt.handler.LoggedOutHandler;
import team.uplink.app.mqtt.service.MqttService;
import team.uplink.app.mqtt.service.MqttServiceDelegate;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;

public abstract class BaseActivity extends AppCompatActivity implements LoggedOutHandler {

    private MqttService mMqttService;

    /**
     * Set true on connect and false on disconnect; mMqttService is non-null only while this is
     * true.
     */
    private boolean mServiceBound;

    private NetworkChangeReceiver mNetworkChangeReceiver;
    private AirplaneModeReceiver mAirplaneModeReceiver;
    private LoggedOutReceiver mLoggedOutReceiver;

    // Code to manage Service lifecycle.
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
            mMqttService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceBound = true;
            // The binder must be MqttService's LocalBinder; any other binder type makes this cast
            // throw ClassCastException.
            MqttService.LocalBinder binder = (MqttService.LocalBinder) service;
            mMqttService = binder.getService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets follow the sensor, phones stay in portrait
        if (ViewUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Reapplied on every configuration change so the orientation rule from onCreate still
        // holds afterwards.
        if (ViewUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!MyUserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the existing task, so Back from the login screen
            // cannot return here; finish() then ends this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // Cancels every JobManager job scheduled under this tag before the service is started
            // directly below.
            JobManager.instance().cancelAllForTag("job_mqtt_tag");
            // The start waits 100 ms on the timer's own thread and rechecks the foreground state
            // at that moment, so a screen left within the delay does not start the service.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (MyApplication.isInForeground()) {
                        MqttServiceDelegate.startService(MyApplication.getContext());
                    }
                    // The one run is done, so the timer's thread ends.
                    timer.cancel();
                }
            }, 100);

            // Register a receiver which checks network changes
            mNetworkChangeReceiver = new NetworkChangeReceiver();
            registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            // Register a receiver which checks airplane mode changes
            mAirplaneModeReceiver = new AirplaneModeReceiver();
            registerReceiver(mAirplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

            // bind the logged out receiver to this activity
            bindLoggedOutReceiver();

            // Clears all notifications the app has posted once a logged-in screen is shown.
            NotificationManagerCompat nm = NotificationManagerCompat.from(MyApplication.getContext());
            nm.cancelAll();
        }
    }

    @Override
    protected void onPause() {
        // Unregister the network change or airplane change mode receiver
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
        if (mAirplaneModeReceiver != null) {
            unregisterReceiver(mAirplaneModeReceiver);
            mAirplaneModeReceiver = null;
        }

        unbindLoggedOutReceiver();

        super.onPause();
    }

    /**
     * Runs only in the foreground and compares the code stored under ul_lv (0 when absent) with
     * 109. Values of 109 or more do nothing, and 0, meaning nothing stored yet, just stores 109.
     * Any other lower value refetches each data set whose threshold it is below, then stores 109.
     * Example: stored 25 skips users and groups (25 ≥ 19), fetches application states if
     * applications are enabled (25 < 30), fetches tags (25 < 39) and ends at 109.
     */
    public void checkAppVersion() {
        if (MyApplication.isInForeground()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
            int appCode = sharedPreferences.getInt("ul_lv", 0);

            if (appCode < 109) {
                if (appCode != 0) {
                    if (appCode < 19) {
                        UserMessagesManager.getUsers(null, null);
                        GroupsManager.getMyGroups(null);
                        GroupsManager.getMyAdminPeerGroups(null);
                    }
                    if (appCode < 30 && MyUserManager.getInstance().areApplicationsEnabled()) {
                        ApplicationsManager.getApplicationStates(null);
                    }
                    if (appCode < 39) {
                        TagsManager.getAllTags(null);

                    }
                }
                // Written after the refetch calls, so the upgrade checks run only once; apply()
                // saves asynchronously.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("ul_lv", 109);
                editor.apply();
            }
        }
    }

    private void bindLoggedOutReceiver() {
        // bind the logged out receiver to this activity
        mLoggedOutReceiver = new LoggedOutReceiver();
        // Each bind creates a fresh receiver with this activity as its handler, and
        // unbindLoggedOutReceiver removes both, so only a resumed activity reacts.
        mLoggedOutReceiver.registerHandler(BaseActivity.this);
        // The action is built from the company prefix, so the sender must use the same prefix for
        // this receiver to match.
        IntentFilter filter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "LOGGED_OUT_INTENT");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mLoggedOutReceiver, filter);
    }

    private void unbindLoggedOutReceiver() {
        // Unregister the logged out receiver
        if (mLoggedOutReceiver != null) {
            mLoggedOutReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mLoggedOutReceiver);
            mLoggedOutReceiver = null;
        }
    }

    @Override
    public void handleLoggedOut() {
        // Same redirect that onResume uses when no session exists.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
