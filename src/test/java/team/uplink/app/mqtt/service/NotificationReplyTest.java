/*
 * Robolectric tests of NotificationReplyService. An inline reply must be published on its topic,
 * stored, marked delivered and must clear the group's notification count. When only a broker runs
 * the service has to connect by itself, and while an activity is open it has to reuse the
 * connected app client. A tap without reply text must open the chat screen that matches the group
 * type, or nothing for type 3. Each test resets the app and logs in as u1 first.
 */
package team.uplink.app.mqtt.service;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.ui.controller.activities.chat.OneOnOneMessagingActivity;
import team.uplink.app.ui.controller.activities.chat.TagGroupMessagingActivity;
import team.uplink.app.ui.controller.activities.chat.UserGroupMessagingActivity;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationReplyTest {

    /**
     * The topic used by every intent and for reading back what was published and stored.
     */
    private static final String TOPIC = "g/u/42";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        MyUserManager.getInstance().setMyUser("u1", "tok");
    }

    /**
     * Builds the extras a notification puts into the service intent; the group type is given as
     * its int value.
     */
    private static Intent intent(int groupType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationReplyService.class);
        intent.putExtra("not_reply_topic", TOPIC);
        intent.putExtra("not_reply_grouptype", groupType);
        return intent;
    }

    /**
     * Adds the reply text under "not_reply_msg" the way an inline reply does, uses group type 1,
     * and runs the service synchronously with handleIntent.
     */
    private static void reply(String text) {
        Intent intent = intent(1);
        Bundle results = new Bundle();
        results.putCharSequence("not_reply_msg", text);
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("not_reply_msg").build()}, intent, results);
        Robolectric.buildIntentService(NotificationReplyService.class, intent).create().handleIntent();
    }

    @Test
    public void inlineReplyInTheBackgroundIsPublishedAndStored() throws Exception {
        // A count of 3 lets the test show that the reply resets it to 0.
        NotificationsManager.getInstance().setGroupNotification(TOPIC, 3);
        // No startService here, so the reply has to open its own connection to the broker.
        try (LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "tok")) {
            reply("On my way");

            JsonObject sent = JsonParser.parseString(broker.await(TOPIC)).getAsJsonObject();
            assertEquals("On my way", sent.get("t").getAsString());
            assertEquals("u1", sent.get("u").getAsString());
            List<CommMessage> stored = DbChatsManager.getMessagesFromTopic(TOPIC, 0, false);
            assertEquals(1, stored.size());
            assertEquals("On my way", stored.get(0).getText());
            // The stored row's id is the id that was sent under "i".
            assertEquals(stored.get(0).getId(), sent.get("i").getAsString());
            // The status turns DELIVERED only once the publish is confirmed, which happens later,
            // so the test waits for it.
            LocalBroker.idleUntil(() -> DbChatsManager.getMessagesFromTopic(TOPIC, 0, false).get(0).getStatus() == MessageStatus.DELIVERED);
            assertEquals(0, NotificationsManager.getInstance().getGroupNotificationCount(TOPIC));
        }
    }

    @Test
    public void replyWhileInFrontGoesThroughTheAppsConnection() throws Exception {
        // Setting up an activity puts the app in the foreground.
        Robolectric.buildActivity(LoginActivity.class).setup();
        try (LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "tok")) {
            LocalBroker.startService();
            IMqttClient appClient = MqttService.getClient();

            reply("Coming");

            assertEquals("Coming", JsonParser.parseString(broker.await(TOPIC)).getAsJsonObject().get("t").getAsString());
            assertEquals("Coming", DbChatsManager.getMessagesFromTopic(TOPIC, 0, false).get(0).getText());
            // The same client object after the reply shows the service used the app's connection
            // instead of replacing it.
            assertSame(appClient, MqttService.getClient());
        }
    }

    @Test
    public void tapOpensTheChatOfItsGroupType() {
        // Each index equals the group type's int value: 0 one-on-one, 1 user group, 2 tag group.
        Class<?>[] screens = {OneOnOneMessagingActivity.class, UserGroupMessagingActivity.class, TagGroupMessagingActivity.class};
        for (int type = 0; type < screens.length; type++) {
            Robolectric.buildIntentService(NotificationReplyService.class, intent(type)).create().handleIntent();
            Intent opened = shadowOf(mApp).getNextStartedActivity();
            assertEquals(screens[type].getName(), opened.getComponent().getClassName());
            assertEquals(TOPIC, opened.getStringExtra("topic"));
            // The activity is started from a service, where Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // A peer group has no screen of its own here
        Robolectric.buildIntentService(NotificationReplyService.class, intent(3)).create().handleIntent();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
