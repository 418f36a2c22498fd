package team.uplink.app.ui.controller.activities;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MqttJobPublisher;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.service.MqttService;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers the session around MainActivity: starting the MQTT service, reacting to a logout,
 * refreshing data by app version, and a refused token.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        // Every test starts logged in as "u1" with the token "tok".
        MyUserManager.getInstance().setMyUser("u1", "tok");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
    }

    /**
     * Topics of the requests waiting for a connection, emptied.
     */
    private static List<String> takePending() throws Exception {
        // Read by reflection, so renaming sPendingMessages or mTopic breaks these tests only when
        // they run.
        Field queue = MyMessageManager.class.getDeclaredField("sPendingMessages");
        queue.setAccessible(true);
        List<?> pending = (List<?>) queue.get(null);
        List<String> topics = new ArrayList<>();
        for (Object message : pending) {
            Field topic = message.getClass().getDeclaredField("mTopic");
            topic.setAccessible(true);
            topics.add((String) topic.get(message));
        }
        // Emptying the queue means the next call sees only the requests queued after this one.
        pending.clear();
        return topics;
    }

    @Test
    public void resumedScreenStartsMqttServiceShortlyAfter() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The service is started with a delay, so the test polls for up to 5 s in 20 ms steps
        // instead of checking once.
        long end = System.currentTimeMillis() + 5000;
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("MqttService not started", started);
        assertEquals(MqttService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loggedOutBroadcastOpensLoginWhileResumed() {
        // The screen is set up and then paused before the first logout is sent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        MainActivity activity = controller.get();
        // A paused screen has let go of its receiver
        MessageBroadcaster.broadcastLoggedOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        controller.resume();
        MessageBroadcaster.broadcastLoggedOut();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkAppVersionRefreshesByStoredVersion() throws Exception {
        // A stored 10 leads to all four refresh requests, in this order, and the stored value
        // becomes 109.
        prefs().edit().putInt("ul_lv", 10).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("b/m/v1/user_get", "b/m/v1/group_get", "b/m/v1/group_get_peer", "b/m/v1/tag_request_all"),
                takePending());
        assertEquals(109, prefs().getInt("ul_lv", 0));

        activity.checkAppVersion();
        // With 109 stored, a second check asks for nothing.
        assertEquals(new ArrayList<String>(), takePending());

        prefs().edit().putInt("ul_lv", 25).commit();
        activity.checkAppVersion();
        // With 25 stored, only the tags are asked for again.
        assertEquals(Arrays.asList("b/m/v1/tag_request_all"), takePending());

        prefs().edit().putInt("ul_lv", 0).commit();
        activity.checkAppVersion();
        assertEquals(new ArrayList<String>(), takePending());
        // A stored 0 asks for nothing, and is still overwritten with 109.
        assertEquals(109, prefs().getInt("ul_lv", 0));
    }

    @Test
    public void refusedTokenLogsTheUserOut() throws Exception {
        List<Intent> loggedOut = new ArrayList<>();
        // Listens for the same prefixed action that the app's logout broadcast uses.
        OrderEnabledLocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut.add(intent);
            }
        }, new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "LOGGED_OUT_INTENT"));

        // No broker at all is no reason to log out
        IMqttClient client = MqttJobPublisher.initMqttClient(mApp);
        // With no broker running, the connect fails but the user stays logged in.
        assertFalse(MqttJobPublisher.connectToBroker(client, null));
        assertTrue(MyUserManager.getInstance().isLoggedIn());

        // The broker expects "other" while the client sends "tok", so this connect is refused for
        // the credentials.
        try (LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "other")) {
            client = MqttJobPublisher.initMqttClient(mApp);
            assertFalse(MqttJobPublisher.connectToBroker(client, null));
            assertFalse(MyUserManager.getInstance().isLoggedIn());
            // The logout broadcast is delivered on the main looper, so it is only counted after
            // the looper has idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, loggedOut.size());
            assertEquals(mApp.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
        }
    }
}
