/*
 * Holds a chat allocation reply with its type always set to CHAT_ALLOCATOR. It carries the chat
 * topic and that chat's messages as a raw JsonArray, left unparsed because the entries differ in
 * type.
 */
package team.uplink.app.mqtt.objects.messages.chat;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Chat allocator response
 *
 */
public class ChatAllocatorResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * Uses the same key "t" that AllocateChatMessages uses for the topic it sends.
     */
    @SerializedName("t")
    private String mTopic;
    /**
     * Chat messages of mixed types, each read with CommMessageHelper.fromJson.
     */
    @SerializedName("m")
    private JsonArray mMessages;

    public ChatAllocatorResponse(StatusCode statusCode,
                                 String topic,
                                 JsonArray messages,
                                 long messageId) {
        super(MessageType.CHAT_ALLOCATOR, statusCode, messageId);

        mTopic = topic;
        mMessages = messages;
    }

    public String getTopic() {
        return mTopic;
    }

    public JsonArray getMessages() {
        return mMessages;
    }
}
