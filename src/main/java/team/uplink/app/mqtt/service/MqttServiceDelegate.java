/*
 * Both methods build an explicit intent naming MqttService from the caller's context and pass it
 * to the platform's start or stop call.
 */
package team.uplink.app.mqtt.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the MqttService.
 */
public class MqttServiceDelegate {

    public static void startService(Context context) {
        context.startService(new Intent(context, MqttService.class));
    }

    /**
     * Stopping needs only the same service class, not the intent that started it.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, MqttService.class));
    }
}
