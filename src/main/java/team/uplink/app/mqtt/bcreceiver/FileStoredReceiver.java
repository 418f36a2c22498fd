/*
 * Passes the source of each file-stored broadcast to every registered FileStoredHandler, in the
 * order the handlers registered.
 */
package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.FileStoredHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class FileStoredReceiver extends BroadcastReceiver {

    private final List<FileStoredHandler> mHandlers = new ArrayList<>();

    public void registerHandler(FileStoredHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(FileStoredHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String src = intent.getStringExtra(MessageBroadcaster.EXTRA_SRC);
        for (FileStoredHandler handler : mHandlers) {
            // The second argument is always null from this receiver, since the intent is read for
            // its source alone.
            handler.handleFileStoredMessage(src, null);
        }
    }
}
