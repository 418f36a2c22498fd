/*
 * Unpacks a removed-users broadcast into four values: the group id, the individual flag, the user
 * list and an optional message. All four are read once and handed to each registered handler in
 * registration order.
 */
package team.uplink.app.mqtt.bcreceiver.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.model.objects.User;
import team.uplink.app.mqtt.handler.group.RemovedUsersFromGroupHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;

public class RemovedUsersFromGroupReceiver extends BroadcastReceiver {

    private final List<RemovedUsersFromGroupHandler> mHandlers = new ArrayList<>();

    public void registerHandler(RemovedUsersFromGroupHandler handler) {
        mHandlers.add(handler);
    }

    public void unregisterHandler(RemovedUsersFromGroupHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String groupId = intent.getStringExtra(MessageBroadcaster.EXTRA_ID);
        // False when the extra is absent.
        boolean isIndividual = intent.getBooleanExtra(MessageBroadcaster.EXTRA_INDIVIDUAL, false);
        // The TypeToken keeps the element type User, which erasure would otherwise lose, so Gson
        // builds User objects rather than generic maps.
        List<User> users = MyMessageManager.getInstance().getGson().fromJson(intent.getStringExtra(MessageBroadcaster.EXTRA_USERS),
                new TypeToken<List<User>>() {}.getType());
        // Null when the sender passed no message, because broadcastRemovedUsersFromGroup writes
        // the message extras only for a non-null one.
        CommMessage message = MessageBroadcaster.getMessage(intent);
        for (RemovedUsersFromGroupHandler handler : mHandlers) {
            handler.handleRemovedUsersFromGroup(groupId, isIndividual, users, message);
        }
    }
}
