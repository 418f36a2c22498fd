/*
 * Reply carrying a status code, a message id and the updated user. The constructor fixes the
 * message type to USER_UPDATED_ADMIN, and Gson writes the user object under key "u".
 */
package team.uplink.app.mqtt.objects.messages.user;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.UserIf;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: User updated response
 *
 */
public class UserUpdatedResponse extends ResponseWithStatusCodeAndIdMessage {

    @SerializedName("u")
    private UserIf mUser;

    public UserUpdatedResponse(StatusCode statusCode,
                               UserIf user,
                               long messageId) {
        // Unlike UserProfileResponse, this superclass also takes the message id, passed here
        // together with the status code.
        super(MessageType.USER_UPDATED_ADMIN, statusCode, messageId);

        mUser = user;
    }

    // Getter & Setter

    public UserIf getUser() {
        return mUser;
    }

    public void setUser(UserIf mUser) {
        this.mUser = mUser;
    }
}
