/*
 * Sends a group's topic under "t" with the message id under "j". No type is sent, so one shape
 * serves both request kinds.
 */
package team.uplink.app.mqtt.objects.messages.group;

import com.google.gson.annotations.SerializedName;

import team.uplink.app.mqtt.objects.messages.BaseIdMessage;

/**
 * Message type: Delete group / Remove me from group
 *
 */
public class GroupRequest extends BaseIdMessage {

    @SerializedName("t")
    private String mTopic;

    public GroupRequest(String topic,
                        long requestId) {
        super(requestId);

        mTopic = topic;
    }
}
