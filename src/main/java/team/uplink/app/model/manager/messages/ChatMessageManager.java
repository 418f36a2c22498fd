package team.uplink.app.model.manager.messages;

import com.google.gson.JsonElement;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.mqtt.helper.CommMessageHelper;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.messages.chat.AllocateChatMessages;
import team.uplink.app.mqtt.objects.messages.chat.ChatAllocatorResponse;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.mqtt.objects.messages.communication.TypingChatMessage;
import team.uplink.app.mqtt.util.UrlUtils;

/**
 * Chat messages go out on the chat's own topic; they arrive on the receive topics.
 */
public class ChatMessageManager {

    /**
     * A new message (id "-1") is stored first and so gets its row id as id. It stays PENDING until
     * deliveryComplete.
     */
    public static void sendTextMessage(IMqttClient mqttClient, CommMessage message) {
        // Any other id is taken as already stored and is only sent again, without a second row.
        if ("-1".equals(message.getId())) {
            DbChatsManager.insertMessage(message);
        }
        // The id is read after the insert, which is what gives a new message its id, so the
        // delivery is tracked under that id.
        MyMessageManager.sendChatMessage(mqttClient, message.getTopic(), MessagePayloadCreator.getBytes(message), message.getId());
    }

    /**
     * Marks the stored chat message sent with this token as DELIVERED; other tokens are ignored.
     */
    public static void deliveryComplete(IMqttDeliveryToken token) {
        // Taking removes the entry, so a repeated report for the same token finds nothing and
        // changes nothing.
        String messageId = MyMessageManager.takeSentChatMessage(token);
        if (messageId != null) {
            CommMessage message = DbChatsManager.getMessage(messageId);
            // A message no longer stored is skipped rather than written back.
            if (message != null) {
                message.setStatus(MessageStatus.DELIVERED);
                DbChatsManager.insertMessage(message);
            }
        }
    }

    public static void sendTyping(IMqttClient mqttClient, String topic) {
        MyUserManager userManager = MyUserManager.getInstance();
        TypingChatMessage typingMessage = new TypingChatMessage();
        typingMessage.setTopic(topic);
        typingMessage.setClientId(userManager.getClientId());
        typingMessage.setUserId(userManager.getUserId());
        typingMessage.setDisplayName(userManager.getUsername());
        // QoS 0: sent at most once, and no delivery token is tracked for it.
        MyMessageManager.send(mqttClient, topic, MessagePayloadCreator.getBytes(typingMessage), false, 0);
    }

    /**
     * Asks for the messages of the topic older than the timestamp; they arrive in
     * handleChatAllocator.
     */
    public static void allocateChatMessages(IMqttClient mqttClient, String topic, long oldestTimestamp, boolean flag) {
        // Asks with QoS 2, like the other requests; the same counter gives every request a
        // distinct id.
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Chat.ALLOCATE_TOPIC,
                MessagePayloadCreator.getBytes(new AllocateChatMessages(topic, oldestTimestamp, flag, mqttMessageId)), false, 2);
    }

    /**
     * Stores an arriving chat message and shows it in its open chat, else as a notification. The
     * user's own messages (sent from here or elsewhere) are never notified.
     */
    static void handleChatMessage(JsonElement elementPayload) {
        CommMessage message = CommMessageHelper.fromJson(elementPayload.toString());
        // Must run before the insert, because it reads the stored copy that the insert overwrites.
        setArrivedStatus(message);
        DbChatsManager.insertMessage(message);
        // Stored first, so the message is kept whether or not a chat shows it.
        if (!MessageBroadcaster.broadcastChatMessage(message)
                && !MyUserManager.getInstance().isMyUserId(message.getUserId())) {
            NotificationsManager.getInstance().showChatNotification(message);
        }
    }

    static void handleChatAllocator(JsonElement elementPayload) {
        ChatAllocatorResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, ChatAllocatorResponse.class);
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())) {
            List<CommMessage> messages = new ArrayList<>();
            // A reply without messages still broadcasts, with a count of 0.
            if (response.getMessages() != null) {
                for (JsonElement element : response.getMessages()) {
                    CommMessage message = CommMessageHelper.fromJson(element.toString());
                    setArrivedStatus(message);
                    messages.add(message);
                }
            }
            // Newest first, so stored from the end: older messages first
            Collections.sort(messages);
            // Ordering comes from CommMessage's own compareTo.
            for (int i = messages.size() - 1; i >= 0; i--) {
                DbChatsManager.insertMessage(messages.get(i));
            }
            MessageBroadcaster.broadcastChatAllocator(response.getTopic(), messages.size());
        }
    }

    /**
     * An arrived message is DELIVERED; a media message keeps the download status already stored
     * for it, else starts NOT_DOWNLOADED.
     */
    private static void setArrivedStatus(CommMessage message) {
        message.setStatus(MessageStatus.DELIVERED);
        if (message instanceof MediaMessage) {
            // A message not stored yet gives null here and so starts NOT_DOWNLOADED; one that
            // arrives again keeps the status it reached.
            CommMessage stored = DbChatsManager.getMessage(message.getId());
            MediaDownloadStatus status = MediaDownloadStatus.NOT_DOWNLOADED;
            if (stored instanceof MediaMessage && ((MediaMessage) stored).getDownloadStatus() != null) {
                status = ((MediaMessage) stored).getDownloadStatus();
            }
            ((MediaMessage) message).setDownloadStatus(status);
        }
    }
}
