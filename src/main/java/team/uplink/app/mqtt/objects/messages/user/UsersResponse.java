/*
 * Reply with its type fixed to USERS, carrying a list of User objects under "u". The numeric id
 * under "j" ties it to its request, whose "u" held String ids rather than users.
 */
package team.uplink.app.mqtt.objects.messages.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.User;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Users response (the reply to GetUsersRequest)
 *
 */
public class UsersResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * "u" carries the users asked for.
     */
    @SerializedName("u")
    private List<User> mUsers;

    public UsersResponse(StatusCode statusCode,
                         List<User> users,
                         long messageId) {
        super(MessageType.USERS, statusCode, messageId);

        mUsers = users;
    }

    /**
     * Null if "u" was absent.
     */
    public List<User> getUsers() {
        return mUsers;
    }
}
