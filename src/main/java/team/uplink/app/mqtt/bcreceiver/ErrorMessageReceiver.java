/*
 * Passes each error broadcast on to every registered ErrorMessageHandler. onReceive reads the
 * status code and message type from the intent extras as ints, turns them into enums, and calls
 * the handlers in the order they registered.
 */
package team.uplink.app.mqtt.bcreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.ErrorMessageHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;

public class ErrorMessageReceiver extends BroadcastReceiver {

    /**
     * A handler added twice is called twice per broadcast, and each unregister removes one
     * occurrence.
     */
    private final List<ErrorMessageHandler> mHandlers = new ArrayList<>();

    public void registerHandler(ErrorMessageHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(ErrorMessageHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra is passed to fromInteger as -1.
        StatusCode code = StatusCode.fromInteger(intent.getIntExtra(MessageBroadcaster.EXTRA_CODE, -1));
        MessageType type = MessageType.fromInteger(intent.getIntExtra(MessageBroadcaster.EXTRA_TYPE, -1));
        for (ErrorMessageHandler handler : mHandlers) {
            handler.handleErrorMessage(code, type);
        }
    }
}
