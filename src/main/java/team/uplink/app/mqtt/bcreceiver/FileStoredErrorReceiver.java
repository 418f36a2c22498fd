/*
 * Passes the source and the error text of each file-stored-error broadcast to every registered
 * FileStoredErrorHandler, in the order the handlers registered.
 */
package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.FileStoredErrorHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class FileStoredErrorReceiver extends BroadcastReceiver {

    private final List<FileStoredErrorHandler> mHandlers = new ArrayList<>();

    public void registerHandler(FileStoredErrorHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(FileStoredErrorHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as null and is handed on to the handlers as null.
        String src = intent.getStringExtra(MessageBroadcaster.EXTRA_SRC);
        String error = intent.getStringExtra(MessageBroadcaster.EXTRA_ERROR);
        for (FileStoredErrorHandler handler : mHandlers) {
            handler.handleFileStoredErrorMessage(src, error);
        }
    }
}
