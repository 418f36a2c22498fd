package team.uplink.app.mqtt.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.ConnectionDetector;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.mqtt.impl.MqttException;
import team.uplink.app.mqtt.impl.PahoMqttClient;
import team.uplink.app.mqtt.interfaces.IMqttCallback;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.util.UrlUtils;

/**
 * Builds, connects and closes the MQTT client. The broker checks the login: user name is the
 * client id, password the token.
 */
public class MqttJobPublisher {

    /**
     * A client for the company's broker, or null when no user is logged in.
     */
    public static IMqttClient initMqttClient(Context context) {
        MyUserManager userManager = MyUserManager.getInstance();
        if (!userManager.isLoggedIn()) {
            return null;
        }
        try {
            return new PahoMqttClient("ssl://" + MyCompanyManager.getInstance().getBrokerHostName() + ":"
                    + CompanySettings.BROKER_PORT_NUMBER, userManager.getClientId());
        } catch (MqttException e) {
            // A bad URI or client id also returns null, so callers cannot tell it apart from a
            // logged-out user.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Connects and subscribes to the client's and the user's receive topics. On failure the client
     * is closed; a refused login also logs the user out.
     */
    public static boolean connectToBroker(IMqttClient client, IMqttCallback callback) {
        MyUserManager userManager = MyUserManager.getInstance();
        try {
            client.connect(userManager.getClientId(), userManager.getToken(), callback);
            // QoS 2 means each message is delivered exactly once. Subscribing needs an open
            // connection, so these calls come after connect.
            client.subscribe(UrlUtils.User.CLIENT_RECEIVE_TOPIC_PREFIX + userManager.getClientId(), 2);
            client.subscribe(UrlUtils.User.USER_RECEIVE_TOPIC_PREFIX + userManager.getUserId(), 2);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            // After this the client is closed and cannot be reused; initMqttClient must build a
            // new one.
            disconnectFromBroker(client);
            // Only a refused login ends the session. Other failures leave the user logged in.
            if (e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_FAILED_AUTHENTICATION
                    || e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_NOT_AUTHORIZED) {
                // The user is deleted before the broadcast, so its receivers find no stored user.
                userManager.deleteMyUser();
                MessageBroadcaster.broadcastLoggedOut();
                // Runs on a worker thread; the toast is shown from the main thread
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(MyApplication.getContext(), R.string.login_refused, Toast.LENGTH_SHORT).show());
            }
            return false;
        }
    }

    public static boolean isOnline() {
        // This checks only the device's network, not whether the broker can be reached.
        return ConnectionDetector.isConnected();
    }

    public static void disconnectFromBroker(IMqttClient client) {
        try {
            // Errors are only logged here. PahoMqttClient.disconnect already moves the prohibited
            // case onto a thread of its own.
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
