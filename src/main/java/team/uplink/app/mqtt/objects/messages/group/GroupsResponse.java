/*
 * Reply carrying a list of Group objects, where the caller picks the type, such as MY_GROUPS or
 * MY_ADMIN_PEER_GROUPS. One class serves both lists, and only "e" tells them apart.
 */
package team.uplink.app.mqtt.objects.messages.group;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import team.uplink.app.model.objects.Group;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.ResponseWithStatusCodeAndIdMessage;

/**
 * Message type: My groups / My admin peer groups response
 *
 */
public class GroupsResponse extends ResponseWithStatusCodeAndIdMessage {

    /**
     * "g" carries the groups.
     */
    @SerializedName("g")
    private List<Group> mGroups;

    public GroupsResponse(MessageType type,
                          StatusCode statusCode,
                          List<Group> groups,
                          long messageId) {
        super(type, statusCode, messageId);

        mGroups = groups;
    }

    /**
     * Null if the JSON had no "g".
     */
    public List<Group> getGroups() {
        return mGroups;
    }
}
