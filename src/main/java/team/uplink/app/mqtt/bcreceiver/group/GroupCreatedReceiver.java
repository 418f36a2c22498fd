/*
 * Turns a group-created broadcast back into a Group. The EXTRA_JSON string written by
 * MessageBroadcaster.broadcastGroupCreated is parsed with the app's shared Gson, and the one
 * resulting object goes to each registered handler in registration order.
 */
package team.uplink.app.mqtt.bcreceiver.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.mqtt.handler.group.GroupCreatedHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;

public class GroupCreatedReceiver extends BroadcastReceiver {

    private final List<GroupCreatedHandler> mHandlers = new ArrayList<>();

    public void registerHandler(GroupCreatedHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(GroupCreatedHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Gson returns null for a null string, so a missing extra reaches the handlers as a null
        // group.
        Group group = MyMessageManager.getInstance().getGson().fromJson(intent.getStringExtra(MessageBroadcaster.EXTRA_JSON), Group.class);
        for (GroupCreatedHandler handler : mHandlers) {
            handler.handleGroupCreated(group);
        }
    }
}
