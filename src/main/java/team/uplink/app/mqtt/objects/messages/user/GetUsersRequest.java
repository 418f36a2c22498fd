package team.uplink.app.mqtt.objects.messages.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Get users
 *
 */
public class GetUsersRequest extends BaseIdMessage {

    /**
     * The users asked for; null (left out of the JSON) asks for all.
     */
    @SerializedName("u")
    private List<String> mUserIds;

    /**
     * To ask for all users, pass null, not an empty list; an empty list is sent as [] rather than
     * left out.
     */
    public GetUsersRequest(List<String> userIds,
                           long requestId) {
        super(requestId);

        mUserIds = userIds;
    }
}
