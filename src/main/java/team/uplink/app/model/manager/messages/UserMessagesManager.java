package team.uplink.app.model.manager.messages;

import com.google.gson.JsonElement;

import java.util.List;

import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.messages.user.GetUsersRequest;
import team.uplink.app.mqtt.objects.messages.user.UserProfileRequest;
import team.uplink.app.mqtt.objects.messages.user.UserProfileResponse;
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
            MessageBroadcaster.broadcastUserProfile(response);
        }
    }
}
