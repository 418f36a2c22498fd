/*
 * Reply that carries one Group under "g". Unlike most responses here, the caller passes the type,
 * such as CREATE_GROUP or UPDATE_GROUP, and that type decides which handler reads it.
 */
package team.uplink.app.mqtt.objects.messages.group;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.Group;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: Create group / Update group response
 *
 */
public class GroupResponse extends ResponseWithStatusCodeAndIdMessage {

    @SerializedName("g")
    private Group mGroup;

    public GroupResponse(MessageType type,
                         StatusCode statusCode,
                         Group group,
                         long messageId) {
        super(type, statusCode, messageId);

        mGroup = group;
    }

    public Group getGroup() {
        return mGroup;
    }
}
