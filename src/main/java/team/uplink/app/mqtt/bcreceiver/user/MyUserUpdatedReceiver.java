/*
 * Signals that the logged-in user's own stored profile changed. The broadcast carries no extras,
 * so onReceive just calls each registered handler with no arguments, in registration order.
 */
package team.uplink.app.mqtt.bcreceiver.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.user.MyUserUpdatedHandler;

public class MyUserUpdatedReceiver extends BroadcastReceiver {

    private final List<MyUserUpdatedHandler> mHandlers = new ArrayList<>();

    public void registerHandler(MyUserUpdatedHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(MyUserUpdatedHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing arrives with the call, so a handler that needs the new profile must read it
        // itself.
        for (MyUserUpdatedHandler handler : mHandlers) {
            handler.handleMyUserUpdated();
        }
    }
}
