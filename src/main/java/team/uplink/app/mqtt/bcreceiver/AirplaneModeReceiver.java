package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import team.uplink.app.MyApplication;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.mqtt.service.MqttServiceDelegate;

/**
 * Starts the MQTT service again when airplane mode is switched off while a logged-in user has the
 * app in front.
 */
public class AirplaneModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "state" extra counts as on, so nothing starts unless the broadcast says
        // airplane mode is off.
        boolean airplaneModeOn = intent.getBooleanExtra("state", false);
        if (!airplaneModeOn && MyUserManager.getInstance().isLoggedIn() && MyApplication.isInForeground()) {
            MqttServiceDelegate.startService(context);
        }
    }
}
