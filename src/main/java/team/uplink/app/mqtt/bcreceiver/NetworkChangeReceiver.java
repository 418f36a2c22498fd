package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import team.uplink.app.MyApplication;
import team.uplink.app.model.helper.ConnectionDetector;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.mqtt.service.MqttServiceDelegate;

/**
 * Starts the MQTT service again when the network comes back while a logged-in user has the app in
 * front.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs on any connectivity change; the service starts only if ConnectionDetector
        // reports a connection at that moment.
        if (ConnectionDetector.isConnected() && MyUserManager.getInstance().isLoggedIn() && MyApplication.isInForeground()) {
            MqttServiceDelegate.startService(context);
        }
    }
}
