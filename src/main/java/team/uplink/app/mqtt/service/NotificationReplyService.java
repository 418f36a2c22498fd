package team.uplink.app.mqtt.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import team.uplink.app.MyApplication;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.manager.messages.ChatMessageManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.mqtt.helper.CommMessageHelper;
import team.uplink.app.mqtt.helper.MqttJobPublisher;
import team.uplink.app.mqtt.impl.MqttException;
import team.uplink.app.mqtt.interfaces.IMqttCallback;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.interfaces.IMqttMessage;
import team.uplink.app.mqtt.objects.enums.GroupType;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.ui.controller.activities.chat.OneOnOneMessagingActivity;
import team.uplink.app.ui.controller.activities.chat.TagGroupMessagingActivity;
import team.uplink.app.ui.controller.activities.chat.UserGroupMessagingActivity;

/**
 * Handles taps and inline replies from chat notifications. It runs on the IntentService worker
 * thread, so the blocking connect and send are allowed here.
 */
public class NotificationReplyService extends IntentService implements IMqttCallback {

    public static final String ACTION_RESPOND = "action_reply";

    IMqttClient mMqttClient;

    public NotificationReplyService() {
        super("NotificationReplyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyApplication.getContext());
        // Reply can be null if the user clicks the notification itself instead of the reply dialog
        Bundle replyBundle = RemoteInput.getResultsFromIntent(intent);
        // Both extras must be present; a missing group type reads as -1 and the whole intent is
        // ignored.
        String groupId = intent.getStringExtra("not_reply_topic");
        int groupType = intent.getIntExtra("not_reply_grouptype", -1);
        if ((groupType >= 0) && (groupId != null)) {
            if (replyBundle != null) {
                CharSequence message = replyBundle.getCharSequence("not_reply_msg");
                if (message != null) {
                    // User replied directly via text
                    // Create new text message
                    CommMessage textMessage = CommMessageHelper.createNewTextMessage(message.toString(), groupId);

                    // Send it
                    sendTextMessage(textMessage);
                }
                // Update notification to no longer show count
                NotificationsManager.getInstance().setGroupNotification(groupId, 0);
            }
            else {
                // User may have clicked the notification itself, so just start the associated activity to show messages
                Intent activityIntent = null;
                // Group types other than the three handled leave the intent null, so the code
                // falls through and only clears the group notification.
                switch (GroupType.fromInteger(groupType)) {
                    case TAG: {
                        activityIntent = new Intent(MyApplication.getContext(), TagGroupMessagingActivity.class);
                        break;
                    }
                    case USER: {
                        activityIntent = new Intent(MyApplication.getContext(), UserGroupMessagingActivity.class);
                        break;
                    }
                    case ONE_ON_ONE: {
                        activityIntent = new Intent(MyApplication.getContext(), OneOnOneMessagingActivity.class);
                        break;
                    }
                }
                if (activityIntent != null) {
                    activityIntent.putExtra("topic", groupId);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Cancel the top-level notification
                    notificationManager.cancel(NotificationsManager.SUMMARY_ID);
                    startActivity(activityIntent);
                    // Return here so that opening a chat skips the per-group cancel below; only
                    // the top-level notification is cancelled on this path.
                    return;
                }
            }

            // Clear the notification for the associated group ID
            notificationManager.cancel(groupId.hashCode());
        }
    }

    /**
     * While the app's own connection is up, and always while the app is in front, the reply goes
     * through that connection like any text (or waits for it). Only without it, in the background,
     * a client of its own is connected; it is kept in a field so that deliveryComplete can
     * disconnect it later.
     */
    private void sendTextMessage(CommMessage textMessage) {
        if (MqttService.getClient() != null || MyApplication.isInForeground()) {
            ChatMessageManager.sendTextMessage(null, textMessage);
        } else {
            mMqttClient = MqttJobPublisher.initMqttClient(this);
            if (mMqttClient != null) {
                boolean ret = MqttJobPublisher.connectToBroker(mMqttClient, this);

                // The send is skipped if the connect failed or the device is offline. In that case
                // the reply is dropped and nothing retries it.
                if (ret && MqttJobPublisher.isOnline() && mMqttClient.isConnected()) {
                    ChatMessageManager.sendTextMessage(mMqttClient, textMessage);
                }
            }
        }
    }

    // IMqttCallback

    /**
     * Callback for a received message. Passes the message on to the MyMessageManager to handle
     *
     * @param topic   Message topic
     * @param message Message object
     */
    @Override
    public void messageArrived(String topic, IMqttMessage message) {
        try {
            // The payload is decoded with the platform default charset.
            MyMessageManager.getInstance().handleMessage(mMqttClient, topic, new String(message.getPayload()));
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Once delivery is confirmed, the one-off connection opened for the reply is closed and
        // the field is reset.
        ChatMessageManager.deliveryComplete(token);

        if (mMqttClient != null) {// Disconnect
            MqttJobPublisher.disconnectFromBroker(mMqttClient);
            mMqttClient = null;
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }
}
