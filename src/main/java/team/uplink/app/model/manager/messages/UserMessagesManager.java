/*
 * Sends user requests over MQTT and applies the replies. getUsers and getUserProfile each take a
 * new message id from DbManager and publish a request. The package-private handlers parse a reply
 * with MyMessageManager's Gson and drop it unless its status is accepted. A profile reply is only
 * broadcast to the screens, while user lists and admin updates are written to the database and
 * lead to a my-user-updated broadcast when the logged-in user is among them.
 */
package team.uplink.app.model.manager.messages;

import com.google.gson.JsonElement;

import java.util.List;

import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.User;
import team.uplink.app.mqtt.objects.UserIf;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.messages.user.GetUsersRequest;
import team.uplink.app.mqtt.objects.messages.user.UserProfileRequest;
import team.uplink.app.mqtt.objects.messages.user.UserProfileResponse;
import team.uplink.app.mqtt.objects.messages.user.UserUpdatedResponse;
import team.uplink.app.mqtt.objects.messages.user.UsersResponse;
import team.uplink.app.mqtt.util.UrlUtils;

public class UserMessagesManager {

    /**
     * Null user ids ask for all users.
     */
    public static void getUsers(IMqttClient mqttClient, List<String> userIds) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.User.GET_USERS_TOPIC, MessagePayloadCreator.getBytes(new GetUsersRequest(userIds, mqttMessageId)), false, 2);
    }

    public static void getUserProfile(IMqttClient mqttClient, String userId) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.User.USER_PROFILE_TOPIC, MessagePayloadCreator.getBytes(new UserProfileRequest(userId, mqttMessageId)), false, 2);
    }

    static void handleUserProfile(JsonElement elementPayload) {
        UserProfileResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, UserProfileResponse.class);
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())) {
            // The profile is broadcast but not written to the database, unlike the other replies
            // handled here.
            MessageBroadcaster.broadcastUserProfile(response);
        }
    }

    /**
     * USERS: stores each user; the screens hear of it when the logged-in user is among them.
     */
    static void handleUsers(JsonElement elementPayload) {
        UsersResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, UsersResponse.class);
        // An empty users list stores nothing and sends no broadcast.
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())
                && response.getUsers() != null) {
            // Set once any stored user is the logged-in one, so at most one broadcast goes out per
            // reply however many users match.
            boolean mine = false;
            for (User user : response.getUsers()) {
                DbManager.getInstance().insertUser(user);
                // The |= keeps the flag true once set, and the loop never stops early, so every
                // user in the reply is still stored.
                mine |= MyUserManager.getInstance().isMyUserId(user.getId());
            }
            if (mine) {
                MessageBroadcaster.broadcastMyUserUpdated();
            }
        }
    }

    /**
     * USER_UPDATED_ADMIN: an admin changed a user; the stored one takes the new name, a new one is
     * stored. The screens hear of it when that is the logged-in user.
     */
    static void handleUserUpdated(JsonElement elementPayload) {
        UserUpdatedResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, UserUpdatedResponse.class);
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())
                && response.getUser() != null) {
            UserIf updated = response.getUser();
            // The stored user is loaded first so that only its name changes and its other stored
            // fields are kept.
            User user = DbManager.getInstance().getUser(updated.getId());
            if (user == null) {
                // An unknown user gets only the id and name from the update; every other field is
                // null or 0.
                user = new User(updated.getId(), updated.getName(), null, null, null, null, 0, null, null, null);
            } else {
                user.setName(updated.getName());
            }
            // Runs for both branches, before the logged-in check, so the user is written even when
            // no broadcast follows.
            DbManager.getInstance().insertUser(user);
            if (MyUserManager.getInstance().isMyUserId(user.getId())) {
                MessageBroadcaster.broadcastMyUserUpdated();
            }
        }
    }
}
