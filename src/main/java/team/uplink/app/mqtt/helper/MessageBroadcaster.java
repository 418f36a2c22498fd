/*
 * Packs app events into local broadcast intents and unpacks chat messages from them. Each
 * broadcast method builds an intent through newIntent, whose action is the company prefix followed
 * by an event name, adds extras under the EXTRA_ keys and hands the intent to send. The receivers
 * in bcreceiver read the same keys back. Messages go out through putMessage and come back through
 * getMessage, so the two must stay in step: the JSON and status names written by one are what the
 * other parses.
 */
package team.uplink.app.mqtt.helper;

import android.content.Intent;

import java.util.List;

import team.uplink.app.MyApplication;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.News;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.FormRequestState;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.mqtt.objects.messages.user.UserProfileResponse;

/**
 * Sends the app's local broadcasts. Each action is the company prefix plus a name; objects travel
 * as Gson JSON strings and enums as their int values.
 */
public class MessageBroadcaster {

    public static final String EXTRA_JSON = "json";
    /**
     * This key is shared by several events and holds a group id, a form request id or a chat
     * message id, depending on the action.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TOPIC = "topic";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_SRC = "src";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_INDIVIDUAL = "individual";
    public static final String EXTRA_USERS = "users";
    public static final String EXTRA_MESSAGE = "message";
    // A CommMessage's status and download status are transient, so they travel beside its JSON
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_DOWNLOAD_STATUS = "download_status";

    public static void broadcastError(StatusCode code, MessageType type) {
        Intent intent = newIntent("ERROR_INTENT");
        // The code and type travel as their getValue ints, so the reading side must convert back
        // from those same values.
        intent.putExtra(EXTRA_CODE, code.getValue());
        intent.putExtra(EXTRA_TYPE, type.getValue());
        send(intent);
    }

    public static void broadcastLoggedOut() {
        send(newIntent("LOGGED_OUT_INTENT"));
    }

    public static void broadcastFileStored(String src) {
        Intent intent = newIntent("FILE_STORED_INTENT");
        intent.putExtra(EXTRA_SRC, src);
        send(intent);
    }

    public static void broadcastFileStoredError(String src, String error) {
        Intent intent = newIntent("FILE_STORED_ERROR_INTENT");
        intent.putExtra(EXTRA_SRC, src);
        intent.putExtra(EXTRA_ERROR, error);
        send(intent);
    }

    public static void broadcastGroupCreated(Group group) {
        // GroupCreatedReceiver parses this JSON back into a Group with the same Gson instance.
        sendJson("GROUP_CREATE_INTENT", MyMessageManager.getInstance().getGson().toJson(group));
    }

    public static void broadcastGroupUpdated(Group group) {
        sendJson("GROUP_UPDATE_INTENT", MyMessageManager.getInstance().getGson().toJson(group));
    }

    public static void broadcastRemovedUsersFromGroup(String groupId, boolean isIndividual, List<User> users, CommMessage msg) {
        Intent intent = newIntent("GROUP_REMOVED_USER_INTENT");
        intent.putExtra(EXTRA_ID, groupId);
        intent.putExtra(EXTRA_INDIVIDUAL, isIndividual);
        // The list is serialized as a JSON array, and the receiving side needs a TypeToken for
        // List<User> to read it back.
        intent.putExtra(EXTRA_USERS, MyMessageManager.getInstance().getGson().toJson(users));
        // A null msg writes no message extras, so getMessage on the receiving side returns null.
        if (msg != null) {
            putMessage(intent, msg);
        }
        send(intent);
    }

    public static void broadcastChatAllocator(String topic, int count) {
        Intent intent = newIntent("CHAT_ALLOCATOR_INTENT");
        intent.putExtra(EXTRA_TOPIC, topic);
        intent.putExtra(EXTRA_COUNT, count);
        send(intent);
    }

    public static void broadcastUserProfile(UserProfileResponse response) {
        // UserProfileReceiver reads this JSON back as a UserProfileResponse.
        sendJson("PROFILE_INTENT", MyMessageManager.getInstance().getGson().toJson(response));
    }

    /**
     * The logged-in user's own stored profile has changed.
     */
    public static void broadcastMyUserUpdated() {
        send(newIntent("MY_USER_UPDATED_INTENT"));
    }

    public static void broadcastSpecificNews(List<News> news) {
        // The whole list goes as one JSON array under EXTRA_JSON.
        sendJson("SPECIFIC_NEWS_INTENT", MyMessageManager.getInstance().getGson().toJson(news));
    }

    /**
     * The topic is added as category, so only a receiver registered for that topic (the open
     * chat) matches. Returns whether one did.
     */
    public static boolean broadcastChatMessage(CommMessage message) {
        Intent intent = newIntent("CHAT_MESSAGE_INTENT");
        intent.addCategory(message.getTopic());
        putMessage(intent, message);
        return send(intent);
    }

    public static void broadcastMyForms(String json) {
        // The caller's JSON string is passed on as is, without parsing or re-serializing.
        sendJson("MY_FORMS_INTENT", json);
    }

    public static void broadcastAllForms(String json) {
        sendJson("ALL_FORMS_INTENT", json);
    }

    public static void broadcastMyFormRequests(String json) {
        sendJson("MY_FORM_REQUESTS_INTENT", json);
    }

    public static void broadcastAllFormRequests(String json) {
        sendJson("ALL_FORM_REQUESTS_INTENT", json);
    }

    public static void broadcastFormRequestCreated(String id) {
        Intent intent = newIntent("FORM_REQUEST_CREATED_INTENT");
        intent.putExtra(EXTRA_ID, id);
        send(intent);
    }

    public static void broadcastFormRequestUpdated(String id, FormRequestState state) {
        Intent intent = newIntent("FORM_REQUEST_UPDATED_INTENT");
        intent.putExtra(EXTRA_ID, id);
        // The state travels as its getValue int.
        intent.putExtra(EXTRA_STATE, state.getValue());
        send(intent);
    }

    public static void broadcastFormRequestDeleted(String id) {
        Intent intent = newIntent("FORM_REQUEST_DELETED_INTENT");
        intent.putExtra(EXTRA_ID, id);
        send(intent);
    }

    public static void broadcastFileUploadError(String topic, String messageId) {
        Intent intent = newIntent("FILE_UPLOAD_ERROR_INTENT");
        intent.putExtra(EXTRA_TOPIC, topic);
        intent.putExtra(EXTRA_ID, messageId);
        send(intent);
    }

    public static void broadcastSnackbarMessage(String text) {
        Intent intent = newIntent("SNACKBAR_INTENT");
        intent.putExtra(EXTRA_TEXT, text);
        send(intent);
    }

    /**
     * Reads back a message put by putMessage (EXTRA_MESSAGE with its status extras); null when
     * the intent has none.
     */
    public static CommMessage getMessage(Intent intent) {
        String json = intent.getStringExtra(EXTRA_MESSAGE);
        // Intents from broadcasts that never call putMessage end here, and so do intents from
        // broadcastRemovedUsersFromGroup with a null message.
        if (json == null) {
            return null;
        }
        // The subclass comes from the JSON's own type field, and the status extras below are
        // applied to that subclass.
        CommMessage message = CommMessageHelper.fromJson(json);
        String status = intent.getStringExtra(EXTRA_STATUS);
        if (status != null) {
            // valueOf needs the exact enum name that putMessage wrote with name(), and any other
            // string throws IllegalArgumentException.
            message.setStatus(MessageStatus.valueOf(status));
        }
        String downloadStatus = intent.getStringExtra(EXTRA_DOWNLOAD_STATUS);
        // The download status is applied only if fromJson produced a MediaMessage; for any other
        // class the extra is ignored.
        if (downloadStatus != null && message instanceof MediaMessage) {
            ((MediaMessage) message).setDownloadStatus(MediaDownloadStatus.valueOf(downloadStatus));
        }
        return message;
    }

    private static void putMessage(Intent intent, CommMessage message) {
        intent.putExtra(EXTRA_MESSAGE, MyMessageManager.getInstance().getGson().toJson(message));
        // A null status writes no extra, and getMessage then leaves the status as deserialized.
        if (message.getStatus() != null) {
            intent.putExtra(EXTRA_STATUS, message.getStatus().name());
        }
        // The download status is written only for a MediaMessage that has one.
        if (message instanceof MediaMessage && ((MediaMessage) message).getDownloadStatus() != null) {
            intent.putExtra(EXTRA_DOWNLOAD_STATUS, ((MediaMessage) message).getDownloadStatus().name());
        }
    }

    private static Intent newIntent(String name) {
        // Sender and receivers must use the same prefix. With prefix P, for example, the action is
        // P followed by LOGGED_OUT_INTENT, and a filter for any other string does not match.
        return new Intent(MyCompanyManager.getInstance().getPrefix() + name);
    }

    private static void sendJson(String name, String json) {
        // Used by each event whose whole payload is one JSON string, which receivers read back
        // through EXTRA_JSON.
        Intent intent = newIntent(name);
        intent.putExtra(EXTRA_JSON, json);
        send(intent);
    }

    private static boolean send(Intent intent) {
        // Delivery goes through the application context. The boolean is the manager's result, and
        // only broadcastChatMessage passes it on to its caller.
        return OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }
}
