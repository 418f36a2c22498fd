/*
 * Callback that receives a group id, the individual flag, the removed users and an optional
 * message, which is null when the broadcast carried none.
 */
package team.uplink.app.mqtt.handler.group;

import java.util.List;

import team.uplink.app.model.objects.User;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

public interface RemovedUsersFromGroupHandler {

    void handleRemovedUsersFromGroup(String groupId, boolean isIndividual, List<User> removedUsers, CommMessage commMessage);
}
