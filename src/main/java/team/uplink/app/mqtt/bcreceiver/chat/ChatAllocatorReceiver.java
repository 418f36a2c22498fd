/*
 * Passes the topic and count of each chat broadcast to every registered ChatAllocatorHandler, in
 * the order the handlers registered.
 */
package team.uplink.app.mqtt.bcreceiver.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.chat.ChatAllocatorHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class ChatAllocatorReceiver extends BroadcastReceiver {

    private final List<ChatAllocatorHandler> mHandlers = new ArrayList<>();

    public void registerHandler(ChatAllocatorHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(ChatAllocatorHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String topic = intent.getStringExtra(MessageBroadcaster.EXTRA_TOPIC);
        // The count defaults to 0 when the extra is absent, so handlers cannot tell a missing
        // count from a count of zero.
        int count = intent.getIntExtra(MessageBroadcaster.EXTRA_COUNT, 0);
        for (ChatAllocatorHandler handler : mHandlers) {
            handler.handleChatAllocatorMessage(topic, count);
        }
    }
}
