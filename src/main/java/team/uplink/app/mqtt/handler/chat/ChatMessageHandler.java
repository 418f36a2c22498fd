/*
 * Callback that receives one chat message, which may be null, from ChatMessageReceiver.
 */
package team.uplink.app.mqtt.handler.chat;

import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

public interface ChatMessageHandler {

    void handleChatMessage(CommMessage message);
}
