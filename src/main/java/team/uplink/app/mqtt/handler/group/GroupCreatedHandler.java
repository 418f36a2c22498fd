/*
 * Callback that receives the Group parsed from a group-created broadcast.
 */
package team.uplink.app.mqtt.handler.group;

import team.uplink.app.model.objects.Group;

public interface GroupCreatedHandler {

    void handleGroupCreated(Group group);
}
