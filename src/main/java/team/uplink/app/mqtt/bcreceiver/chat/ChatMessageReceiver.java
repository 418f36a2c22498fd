/*
 * Fans a chat-message broadcast out to the registered handlers. onReceive rebuilds the CommMessage
 * once from the intent's extras and passes that same instance to each handler, in the order the
 * handlers were registered.
 */
package team.uplink.app.mqtt.bcreceiver.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.mqtt.handler.chat.ChatMessageHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

public class ChatMessageReceiver extends BroadcastReceiver {

    /**
     * Handlers run in list order. A handler registered twice is called twice, and
     * unregisterHandler removes only its first entry.
     */
    private final List<ChatMessageHandler> mHandlers = new ArrayList<>();

    public void registerHandler(ChatMessageHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(ChatMessageHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the intent carries no EXTRA_MESSAGE extra.
        CommMessage message = MessageBroadcaster.getMessage(intent);
        for (ChatMessageHandler handler : mHandlers) {
            handler.handleChatMessage(message);
        }
    }
}
