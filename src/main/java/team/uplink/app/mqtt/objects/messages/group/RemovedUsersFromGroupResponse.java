/*
 * Reply with its type fixed to REMOVED_USERS_FROM_GROUP. It names a group by its String id under
 * "g", lists User objects under "u", sets a flag under "d" and nests an AdminCommMessage under
 * "m", so a single reply carries both the user list and the notice.
 */
package team.uplink.app.mqtt.objects.messages.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.User;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;
import team.uplink.app.mqtt.objects.messages.communication.AdminCommMessage;

/**
 * Message type: Removed users from group
 *
 */
public class RemovedUsersFromGroupResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * Here "g" holds a String id, whereas GroupResponse and GroupsResponse use "g" for whole Group
     * objects.
     */
    @SerializedName("g")
    private String mGroupId;
    /**
     * Sent and read as a JSON boolean; when read by Gson, an absent "d" leaves it false.
     */
    @SerializedName("d")
    private boolean mIndividual;
    @SerializedName("u")
    private List<User> mUsers;
    /**
     * The admin notice shown in the chat.
     */
    @SerializedName("m")
    private AdminCommMessage mMessage;

    public RemovedUsersFromGroupResponse(StatusCode statusCode,
                                         String groupId,
                                         boolean individual,
                                         List<User> users,
                                         AdminCommMessage message,
                                         long messageId) {
        super(MessageType.REMOVED_USERS_FROM_GROUP, statusCode, messageId);

        mGroupId = groupId;
        mIndividual = individual;
        mUsers = users;
        mMessage = message;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public boolean isIndividual() {
        return mIndividual;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    public AdminCommMessage getMessage() {
        return mMessage;
    }
}
