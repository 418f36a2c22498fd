/*
 * Sends the whole Group under "g" with the message id under "j". Every serialized field of the
 * group goes out, not only the changed ones.
 */
package team.uplink.app.mqtt.objects.messages.group;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.model.objects.Group;
import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Update group
 *
 */
public class UpdateGroupRequest extends BaseIdMessage {

    @SerializedName("g")
    private Group mGroup;

    public UpdateGroupRequest(Group group,
                              long requestId) {
        super(requestId);

        mGroup = group;
    }
}
