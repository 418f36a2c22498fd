/*
 * Tells every registered LoggedOutHandler of a log-out, in the order they registered; no extras of
 * the intent are read.
 */
package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.LoggedOutHandler;

public class LoggedOutReceiver extends BroadcastReceiver {

    private final List<LoggedOutHandler> mHandlers = new ArrayList<>();

    public void registerHandler(LoggedOutHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(LoggedOutHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no handlers registered, a broadcast has no effect.
        for (LoggedOutHandler handler : mHandlers) {
            handler.handleLoggedOut();
        }
    }
}
