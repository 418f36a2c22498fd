/*
 * Relays a file-upload-error broadcast. onReceive reads the topic and message id extras and calls
 * every registered handler with them, in the order the handlers were registered.
 */
package team.uplink.app.mqtt.bcreceiver.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.chat.FileUploadErrorHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class FileUploadErrorReceiver extends BroadcastReceiver {

    /**
     * List order is call order, so registering a handler twice makes it run twice.
     */
    private final List<FileUploadErrorHandler> mHandlers = new ArrayList<>();

    public void registerHandler(FileUploadErrorHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(FileUploadErrorHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either extra is null when the sender did not set it, and that value is passed on
        // unchecked.
        String topic = intent.getStringExtra(MessageBroadcaster.EXTRA_TOPIC);
        String messageId = intent.getStringExtra(MessageBroadcaster.EXTRA_ID);
        for (FileUploadErrorHandler handler : mHandlers) {
            handler.handleFileUploadError(topic, messageId);
        }
    }
}
