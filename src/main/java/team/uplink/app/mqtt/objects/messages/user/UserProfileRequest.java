/*
 * Asks for one user's profile by sending that user's String id under "i", along with the message
 * id under "j".
 */
package team.uplink.app.mqtt.objects.messages.user;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: User profile
 *
 */
public class UserProfileRequest extends BaseIdMessage {

    @SerializedName("i")
    private String mUserId;

    public UserProfileRequest(String userId,
                              long requestId) {
        super(requestId);

        mUserId = userId;
    }
}
