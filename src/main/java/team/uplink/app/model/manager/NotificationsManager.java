/*
 * Keeps two kinds of counters in a private "notifications" preferences file: per-topic counts
 * under "group_" keys and per-kind counts under "kind_" keys, both read as 0 when absent.
 * showChatNotification raises the topic counter and then posts one notification per topic plus a
 * shared summary in the same notification group, so several chats are bundled together. The group
 * type from the database goes with the topic to NotificationReplyService in both the tap and the
 * reply intent. No method here lowers a topic count except setGroupNotification.
 */
package team.uplink.app.model.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.mqtt.objects.enums.GroupType;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.mqtt.service.NotificationReplyService;

/**
 * Keeps the unseen counts (per chat topic, and per kind such as 4 applications and 5 pinboards)
 * in shared preferences and posts the chat notifications that NotificationReplyService answers.
 */
public class NotificationsManager {

    private static final String PREFS_NAME = "notifications";
    private static final String CHANNEL_ID = "chat_messages";
    private static final String GROUP_KEY = "chat_messages";
    public static final int SUMMARY_ID = 1;

    private static NotificationsManager sNotificationsManager = null;

    private NotificationsManager() {
    }

    /**
     * Creates the instance on first use; it holds no state itself, since every value lives in
     * preferences.
     */
    public static NotificationsManager getInstance() {
        if (sNotificationsManager == null)
            sNotificationsManager = new NotificationsManager();

        return sNotificationsManager;
    }

    private SharedPreferences getPrefs() {
        return MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites the topic's count; writing 0 clears it, so the next message starts again at 1.
     */
    public void setGroupNotification(String groupId, int count) {
        getPrefs().edit().putInt("group_" + groupId, count).apply();
    }

    public int getGroupNotificationCount(String groupId) {
        return getPrefs().getInt("group_" + groupId, 0);
    }

    /**
     * The kind number becomes part of the key, so kind 4 is read from "kind_4". This class never
     * increments these counts; resetNotifications only sets them to 0.
     */
    public int getNotificationsInt(int kind) {
        return getPrefs().getInt("kind_" + kind, 0);
    }

    public void resetNotifications(int kind) {
        getPrefs().edit().putInt("kind_" + kind, 0).apply();
    }

    /**
     * Counts the message as unseen in its chat and posts (or updates) the chat's notification, id
     * topic.hashCode(), with a reply action, under a summary notification with id 1. A tap and a
     * reply both go to NotificationReplyService.
     */
    public void showChatNotification(CommMessage message) {
        Context context = MyApplication.getContext();
        String topic = message.getTopic();
        // Read, add one, write back: a topic with 2 unseen messages goes to 3, and the
        // notification shows the number 3.
        int count = getGroupNotificationCount(topic) + 1;
        setGroupNotification(topic, count);

        Group group = DbManager.getInstance().getGroup(topic);
        // A topic with no stored group is handled as a one-on-one chat, which also leaves the
        // subtext off.
        GroupType groupType = group != null ? group.getType() : GroupType.ONE_ON_ONE;

        // Channels exist only from Android 8.0 on. Creating a channel whose id already exists
        // keeps that channel, so the call can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_chats), NotificationManager.IMPORTANCE_HIGH));
        }

        // Both pending intents wrap this one intent. With a topic hash of 5, the tap uses request
        // code 10 and the reply uses 11, so the two actions of one chat never replace each other.
        Intent intent = new Intent(context, NotificationReplyService.class);
        intent.putExtra("not_reply_topic", topic);
        intent.putExtra("not_reply_grouptype", groupType.getValue());
        // Intents differing only in extras count as the same PendingIntent, so every chat and
        // action needs its own request code
        PendingIntent contentIntent = PendingIntent.getService(context, topic.hashCode() * 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Mutable, since the system adds the typed reply to the intent
        PendingIntent replyIntent = PendingIntent.getService(context, topic.hashCode() * 2 + 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The typed text is delivered in the reply intent's RemoteInput results under the key
        // "not_reply_msg".
        RemoteInput remoteInput = new RemoteInput.Builder("not_reply_msg")
                .setLabel(context.getString(R.string.notification_reply))
                .build();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_upload,
                context.getString(R.string.notification_reply), replyIntent)
                .addRemoteInput(remoteInput)
                .build();

        // Media messages show their media name instead of their text.
        String text = message instanceof MediaMessage ? ((MediaMessage) message).getMediaName() : message.getText();
        // setNumber shows the running unseen count, and auto cancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_upload)
                .setContentTitle(message.getDisplayName())
                .setContentText(text)
                .setNumber(count)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(contentIntent)
                .addAction(replyAction)
                .setAutoCancel(true)
                .setGroup(GROUP_KEY);
        // Only chats with several members get the group title as subtext.
        if (group != null && groupType != GroupType.ONE_ON_ONE) {
            builder.setSubText(group.getTitle());
        }

        NotificationCompat.Builder summary = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_upload)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setGroup(GROUP_KEY)
                .setGroupSummary(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Using the topic hash as the id replaces the chat's earlier notification instead of
        // adding a new one. The summary is posted again each time so the group stays bundled.
        notificationManager.notify(topic.hashCode(), builder.build());
        notificationManager.notify(SUMMARY_ID, summary.build());
    }
}
