package team.uplink.app.model.manager.messages;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import team.uplink.app.model.objects.CompanySettings;
import team.uplink.app.mqtt.helper.CommMessageHelper;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.impl.MqttException;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.service.MqttService;

/**
 * Sends every request and hands every arrival to the manager that reads it. What cannot be sent
 * for want of a connection waits in memory and goes out on the next connect (sendPending); what
 * Paho cannot take while too many are in flight waits for a delivery.
 */
public class MyMessageManager {

    /**
     * Holds only the shared Gson; the send and arrival state is static.
     */
    private static MyMessageManager sInstance;

    /**
     * Guarded by the class lock, which both publish and sendPending take.
     */
    private static final List<PendingMessage> sPendingMessages = new ArrayList<>();

    /**
     * Ids of the chat messages published and not yet delivered, by their delivery token.
     */
    private static final Map<IMqttDeliveryToken, String> sSentChatMessages = new HashMap<>();

    private final Gson mGson = new Gson();

    private static class PendingMessage {
        private final String mTopic;
        private final byte[] mPayload;
        private final boolean mRetained;
        private final int mQos;
        private final String mChatMessageId;

        private PendingMessage(String topic, byte[] payload, boolean retained, int qos, String chatMessageId) {
            mTopic = topic;
            mPayload = payload;
            mRetained = retained;
            mQos = qos;
            mChatMessageId = chatMessageId;
        }
    }

    public static synchronized MyMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MyMessageManager();
        }
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * A null client means the MqttService's connection.
     */
    public static void send(IMqttClient mqttClient, String topic, byte[] payload, boolean retained, int qos) {
        publish(mqttClient, new PendingMessage(topic, payload, retained, qos, null));
    }

    /**
     * Sends a stored chat message; ChatMessageManager.deliveryComplete finds it again by its token.
     */
    static void sendChatMessage(IMqttClient mqttClient, String topic, byte[] payload, String messageId) {
        publish(mqttClient, new PendingMessage(topic, payload, false, 2, messageId));
    }

    /**
     * Sends what waited for a connection.
     */
    public static void sendPending(IMqttClient mqttClient) {
        List<PendingMessage> pendingMessages;
        // Copied and cleared under the lock, so each waiting message is taken once. Messages go
        // out in the order they were queued, and one that fails again joins the list once more.
        synchronized (MyMessageManager.class) {
            pendingMessages = new ArrayList<>(sPendingMessages);
            sPendingMessages.clear();
        }
        for (PendingMessage message : pendingMessages) {
            publish(mqttClient, message);
        }
    }

    /**
     * Synchronized with takeSentChatMessage, so a delivery cannot be reported before its token is
     * recorded.
     */
    private static synchronized void publish(IMqttClient mqttClient, PendingMessage message) {
        if (mqttClient == null) {
            // Looked up on every publish, so a reconnected service client is picked up.
            mqttClient = MqttService.getClient();
        }
        if (mqttClient == null || !mqttClient.isConnected()) {
            // Kept only in memory, so waiting messages do not outlive the process.
            sPendingMessages.add(message);
            return;
        }
        try {
            IMqttDeliveryToken token = mqttClient.publish(message.mTopic, message.mPayload, message.mQos, message.mRetained);
            if (message.mChatMessageId != null) {
                sSentChatMessages.put(token, message.mChatMessageId);
            }
        } catch (MqttException e) {
            e.printStackTrace();
            // Only a lost connection or too many in flight queue the message again; any other
            // failure is logged and the message dropped. A dropped chat message then stays
            // PENDING, since only deliveryComplete changes it.
            if (!mqttClient.isConnected() || e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_MAX_INFLIGHT) {
                sPendingMessages.add(message);
            }
        }
    }

    /**
     * The id of the chat message delivered with this token, or null when it was none.
     */
    static synchronized String takeSentChatMessage(IMqttDeliveryToken token) {
        return sSentChatMessages.remove(token);
    }

    /**
     * Reads the type ("e") of the reply in "m" and passes the reply on. Types nobody waits for are
     * dropped.
     */
    public void handleMessage(IMqttClient mqttClient, String topic, String payload) throws MqttException {
        // The reply sits under "m". This parsing happens outside the try, so a payload that is not
        // an object with "m" throws to the caller instead of being broadcast as an error.
        JsonElement elementPayload = JsonParser.parseString(payload).getAsJsonObject().get("m");
        // A missing "e", or a name the enum does not know, gives null under Gson, and the reply is
        // dropped.
        MessageType type = mGson.fromJson(elementPayload.getAsJsonObject().get("e"), MessageType.class);
        if (type == null) {
            return;
        }
        // Any exception from a handler becomes an UNKNOWN_ERROR broadcast for this type.
        try {
            switch (type) {
                case TEXT:
                case IMAGE:
                case VIDEO:
                case FILE:
                case ADMIN:
                    ChatMessageManager.handleChatMessage(elementPayload);
                    break;
                case TYPING:
                    // Shown in the open chat only, never stored
                    if (CompanySettings.TYPING_ENABLED) {
                        MessageBroadcaster.broadcastChatMessage(CommMessageHelper.fromJson(elementPayload.toString()));
                    }
                    break;
                case CHAT_ALLOCATOR:
                    ChatMessageManager.handleChatAllocator(elementPayload);
                    break;
                case CREATE_GROUP:
                case UPDATE_GROUP:
                    GroupsManager.handleGroup(elementPayload);
                    break;
                case REMOVED_USERS_FROM_GROUP:
                    GroupsManager.handleRemovedUsersFromGroup(elementPayload);
                    break;
                case USER_PROFILE:
                    UserMessagesManager.handleUserProfile(elementPayload);
                    break;
                case USERS:
                    UserMessagesManager.handleUsers(elementPayload);
                    break;
                case USER_UPDATED_ADMIN:
                    UserMessagesManager.handleUserUpdated(elementPayload);
                    break;
                case MY_GROUPS:
                case MY_ADMIN_PEER_GROUPS:
                    GroupsManager.handleGroups(elementPayload);
                    break;
                case ALL_TAGS:
                    TagsManager.handleTags(elementPayload);
                    break;
                case SPECIFIC_NEWS:
                    NewsManager.handleSpecificNews(elementPayload);
                    break;
                case MY_FORMS:
                    // The forms handlers take the whole payload string, not the "m" element.
                    FormsManager.handleMyForms(payload);
                    break;
                case MY_FORM_REQUESTS:
                    FormsManager.handleMyFormRequests(payload);
                    break;
                case CREATE_FORM_REQUEST:
                    FormsManager.handleFormRequestCreated(payload);
                    break;
                case UPDATE_FORM_REQUEST:
                    FormsManager.handleFormRequestUpdated(payload);
                    break;
                case DELETE_FORM_REQUEST:
                    FormsManager.handleFormRequestDeleted(payload);
                    break;
                case ALL_FORMS:
                    FormsManager.handleAllForms(payload);
                    break;
                case ALL_FORM_REQUESTS:
                    FormsManager.handleAllFormRequests(payload);
                    break;
                default:
            }
        } catch (Exception e) {
            handleError(type, e);
        }
    }

    /**
     * True for OK; any other code is broadcast as an error of the given type.
     */
    public static boolean isStatusCodeOk(StatusCode statusCode, MessageType type) {
        // A null code counts as not OK and is broadcast as it is.
        if (statusCode == StatusCode.OK) {
            return true;
        }
        MessageBroadcaster.broadcastError(statusCode, type);
        return false;
    }

    public static void handleError(MessageType type, Exception e) {
        e.printStackTrace();
        MessageBroadcaster.broadcastError(StatusCode.UNKNOWN_ERROR, type);
    }
}
