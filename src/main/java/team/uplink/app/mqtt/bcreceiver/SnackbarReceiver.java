/*
 * Passes the text of each snackbar broadcast to every registered SnackbarHandler, in the order the
 * handlers registered.
 */
package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.SnackbarHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class SnackbarReceiver extends BroadcastReceiver {

    private final List<SnackbarHandler> mHandlers = new ArrayList<>();

    public void registerHandler(SnackbarHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(SnackbarHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the extra is missing; the handlers get it as it is.
        String text = intent.getStringExtra(MessageBroadcaster.EXTRA_TEXT);
        for (SnackbarHandler handler : mHandlers) {
            handler.handleSnackbarMessage(text);
        }
    }
}
