package team.uplink.app;

import android.Manifest;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MediaManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.mqtt.helper.MqttJobPublisher;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.service.MqttService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps the app's static state from one test to the next; each test calls reset() in
 * its @Before so that the singletons start again on the test's own application.
 */
public final class AppReset {

    public static void reset() throws Exception {
        // The database is closed before its singleton is dropped, so no open instance from the
        // last test is left behind.
        DbManager db = (DbManager) take(DbManager.class, "sDbManager");
        if (db != null) {
            db.close();
        }
        IMqttClient client = (IMqttClient) take(MqttService.class, "sClient");
        if (client != null) {
            // The last test's client is disconnected, since dropping the field alone would leave
            // it connected.
            MqttJobPublisher.disconnectFromBroker(client);
        }
        take(OrderEnabledLocalBroadcastManager.class, "sInstance");
        take(MyCompanyManager.class, "sMyCompanyManager");
        take(MediaManager.class, "sMediaManager");
        ((Collection<?>) get(MyMessageManager.class, "sPendingMessages")).clear();
        ((Map<?, ?>) get(MyMessageManager.class, "sSentChatMessages")).clear();
        // Screens of earlier tests are still counted unless this counter is reset to zero.
        field(MyApplication.class, "sStartedActivities").setInt(null, 0);
        // A screen of the last test, resumed, starts the MQTT service 100 ms later, maybe on this
        // test's application
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The user has allowed the storage permission that MainActivity asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The old value is returned so the caller can close or disconnect it after the field is
     * cleared.
     */
    private static Object take(Class<?> type, String name) throws Exception {
        Object value = get(type, name);
        field(type, name).set(null, null);
        return value;
    }

    private static Object get(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // A renamed field throws NoSuchFieldException here, which fails every test that calls
        // reset.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
