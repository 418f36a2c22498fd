/*
 * Sends group requests, each with a fresh id from DbManager, and applies the group replies that
 * MyMessageManager routes here: a single created or updated group, a list of groups, or a removal
 * of members. Replies pass isStatusCodeOk first, so a failed reply is only broadcast as an error
 * and changes nothing stored. Stored groups are keyed by topic, so a reply for a known group
 * replaces it.
 */
package team.uplink.app.model.manager.messages;

import com.google.gson.JsonElement;

import team.uplink.app.model.helper.ConnectionDetector;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.helper.MessagePayloadCreator;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;
import team.uplink.app.mqtt.objects.messages.communication.AdminCommMessage;
import team.uplink.app.mqtt.objects.messages.group.GroupRequest;
import team.uplink.app.mqtt.objects.messages.group.GroupResponse;
import team.uplink.app.mqtt.objects.messages.group.GroupsResponse;
import team.uplink.app.mqtt.objects.messages.group.RemovedUsersFromGroupResponse;
import team.uplink.app.mqtt.objects.messages.group.UpdateGroupRequest;
import team.uplink.app.mqtt.util.UrlUtils;

/**
 * Group requests; a created or updated group arrives as a CREATE_GROUP or UPDATE_GROUP reply.
 */
public class GroupsManager {

    /**
     * Not retained, QoS 2; while disconnected, the request is queued by MyMessageManager until
     * sendPending runs.
     */
    public static void getMyGroups(IMqttClient mqttClient) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Group.GET_GROUPS_TOPIC, MessagePayloadCreator.getBytes(new BaseIdMessage(mqttMessageId)), false, 2);
    }

    public static void getMyAdminPeerGroups(IMqttClient mqttClient) {
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Group.GET_ADMIN_PEER_GROUPS_TOPIC, MessagePayloadCreator.getBytes(new BaseIdMessage(mqttMessageId)), false, 2);
    }

    public static void updateGroup(IMqttClient mqttClient, Group group) {
        // The whole group goes into UpdateGroupRequest; the stored copy changes only when the
        // UPDATE_GROUP reply arrives in handleGroup.
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Group.UPDATE_GROUP_TOPIC, MessagePayloadCreator.getBytes(new UpdateGroupRequest(group, mqttMessageId)), false, 2);
    }

    /**
     * Like the forms' changing requests, deleting and leaving report NO_CONNECTION instead of
     * waiting for a connection.
     */
    public static void deleteGroup(IMqttClient mqttClient, String topic) {
        // Checked before taking an id, so a refused request uses none from the counter.
        if (!ConnectionDetector.isConnected()) {
            MessageBroadcaster.broadcastError(StatusCode.NO_CONNECTION, MessageType.DELETE_GROUP);
            return;
        }
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Group.DELETE_GROUP_TOPIC, MessagePayloadCreator.getBytes(new GroupRequest(topic, mqttMessageId)), false, 2);
    }

    public static void removeMeFromGroup(IMqttClient mqttClient, String topic) {
        if (!ConnectionDetector.isConnected()) {
            MessageBroadcaster.broadcastError(StatusCode.NO_CONNECTION, MessageType.REMOVE_ME_FROM_GROUP);
            return;
        }
        long mqttMessageId = DbManager.getInstance().getNewMqttMessageId();
        MyMessageManager.send(mqttClient, UrlUtils.Group.REMOVE_ME_FROM_GROUP_TOPIC, MessagePayloadCreator.getBytes(new GroupRequest(topic, mqttMessageId)), false, 2);
    }

    /**
     * CREATE_GROUP and UPDATE_GROUP: stores the group and tells the screens.
     */
    static void handleGroup(JsonElement elementPayload) {
        GroupResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, GroupResponse.class);
        // Gson gives null for a JSON null payload, and that case is skipped without an error
        // broadcast.
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())) {
            Group group = response.getGroup();
            // Stored under the group's topic, replacing any older copy.
            DbManager.getInstance().insertGroup(group);
            // Only CREATE_GROUP and UPDATE_GROUP are routed here, so the else branch is the update
            // case.
            if (response.getType() == MessageType.CREATE_GROUP) {
                MessageBroadcaster.broadcastGroupCreated(group);
            } else {
                MessageBroadcaster.broadcastGroupUpdated(group);
            }
        }
    }

    /**
     * MY_GROUPS and MY_ADMIN_PEER_GROUPS: stores each group.
     */
    static void handleGroups(JsonElement elementPayload) {
        GroupsResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, GroupsResponse.class);
        // A missing groups list stores nothing, and groups already stored but absent from the list
        // are left as they are.
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())
                && response.getGroups() != null) {
            for (Group group : response.getGroups()) {
                DbManager.getInstance().insertGroup(group);
            }
        }
    }

    /**
     * Drops the removed users from the stored group and stores the admin notice that comes with
     * them.
     */
    static void handleRemovedUsersFromGroup(JsonElement elementPayload) {
        RemovedUsersFromGroupResponse response = MyMessageManager.getInstance().getGson().fromJson(elementPayload, RemovedUsersFromGroupResponse.class);
        if (response != null && MyMessageManager.isStatusCodeOk(response.getStatusCode(), response.getType())) {
            // Looked up by the response's group id in the table keyed by topic; a null id returns
            // null without a query.
            Group group = DbManager.getInstance().getGroup(response.getGroupId());
            if (group != null && response.getUsers() != null) {
                // removeAll compares with equals, so only members equal to a listed user are
                // dropped; the group is then written back in full.
                group.getMembers().removeAll(response.getUsers());
                DbManager.getInstance().insertGroup(group);
            }
            AdminCommMessage message = response.getMessage();
            // The notice is stored even when the group is unknown here, and it is marked DELIVERED
            // because it has already arrived.
            if (message != null) {
                message.setStatus(MessageStatus.DELIVERED);
                DbChatsManager.insertMessage(message);
            }
            // Broadcast whether or not a stored group was changed; the notice may be null.
            MessageBroadcaster.broadcastRemovedUsersFromGroup(response.getGroupId(), response.isIndividual(),
                    response.getUsers(), message);
        }
    }
}
