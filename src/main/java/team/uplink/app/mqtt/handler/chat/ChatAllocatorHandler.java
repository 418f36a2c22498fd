/*
 * Callback that receives a chat topic and a message count for it.
 */
package team.uplink.app.mqtt.handler.chat;

public interface ChatAllocatorHandler {

    void handleChatAllocatorMessage(String topic, int messagesCount);
}
