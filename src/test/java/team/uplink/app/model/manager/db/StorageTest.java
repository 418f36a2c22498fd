/*
 * Robolectric tests of local storage and chat notifications. They cover paging and upserting chat
 * messages through DbChatsManager, and reading back users, groups, pinboards, custom links and
 * tags through DbManager and DbTagsManager. They also check the persisted MQTT message-id counter,
 * the client id across logout, and the notification NotificationsManager builds for a chat
 * message, whose group type comes from a stored group. AppReset.reset() runs before every test,
 * and the id-counter test relies on it by expecting its first id to be 1.
 */
package team.uplink.app.model.manager.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.*;

import team.uplink.app.AppReset;
import team.uplink.app.MyApplication;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.NotificationsManager;
import team.uplink.app.model.objects.*;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.model.objects.enums.UserType;
import team.uplink.app.mqtt.objects.enums.*;
import team.uplink.app.mqtt.objects.messages.communication.*;
import team.uplink.app.mqtt.service.NotificationReplyService;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
    }

    /**
     * Builds a delivered text message from u1 "Ann" whose body is "hi " plus the id, which the
     * notification test later reads back as "hi 6". Only the timestamp decides page order.
     */
    private static TextMessage text(String id, String topic, long timestamp) {
        return new TextMessage(id, "c1", "u1", "Ann", topic, timestamp, "hi " + id, MessageStatus.DELIVERED, 0, null);
    }

    @Test
    public void messagesArePagedNewestFirst() {
        // Sixty messages with timestamps 1 to 60 are more than one page of 50, so the query has to
        // split them into 50 and 10.
        for (int i = 1; i <= 60; i++) {
            DbChatsManager.insertMessage(text("m" + i, "t1", i));
        }
        // This message has the highest timestamp, but it is on another topic, so it must not
        // appear in any page for t1.
        DbChatsManager.insertMessage(text("other", "t2", 1000));
        // Offset 0, newest first: the page runs from m60 down to m11, since 60 − 49 = 11.
        List<CommMessage> page = DbChatsManager.getMessagesFromTopic("t1", 0, false);
        assertEquals(50, page.size());
        assertEquals("m60", page.get(0).getId());
        assertEquals("m11", page.get(49).getId());
        // Offset 50 skips the first page and leaves m10 to m1, ten rows with the oldest last.
        List<CommMessage> rest = DbChatsManager.getMessagesFromTopic("t1", 50, false);
        assertEquals(10, rest.size());
        assertEquals("m1", rest.get(9).getId());
        // With the flag set the order is reversed, so the oldest message, m1, comes first.
        assertEquals("m1", DbChatsManager.getMessagesFromTopic("t1", 0, true).get(0).getId());
        // The returned list must accept inserts, because the chat screen adds to it; an
        // unmodifiable list would throw here.
        rest.add(0, text("new", "t1", 61)); // the chat screen adds to it
    }

    @Test
    public void newMessageTakesItsRowIdAndUpsertReplaces() {
        // The id "-1" marks a message that has not been stored yet.
        ImageMessage image = new ImageMessage("-1", "c1", "u1", "Ann", "t1", 5, "", "a.jpg", new byte[0],
                MediaDownloadStatus.UPLOADING, "a.jpg", MessageStatus.PENDING, 0, null);
        // insertMessage returns the new row id and also writes it into the message as its string
        // id.
        long row = DbChatsManager.insertMessage(image);
        assertEquals(String.valueOf(row), image.getId());
        MediaMessage stored = (MediaMessage) DbChatsManager.getMessage(image.getId());
        assertEquals(image.getId(), stored.getId());
        assertEquals(MessageStatus.PENDING, stored.getStatus());
        assertEquals(MediaDownloadStatus.UPLOADING, stored.getDownloadStatus());
        // After the insert no row is left under the "-1" placeholder.
        assertNull(DbChatsManager.getMessage("-1"));
        // A second "-1" message gets a row of its own instead of replacing the first, which is why
        // t1 holds two rows below.
        assertNotEquals(row, DbChatsManager.insertMessage(text("-1", "t1", 6)));

        image.setStatus(MessageStatus.DELIVERED);
        image.setDownloadStatus(MediaDownloadStatus.DOWNLOADED);
        image.setText("edited");
        // Inserting a message whose id is already a row id replaces that row and returns the same
        // id. The count of 2 shows no row was added, and status, download status and text are all
        // updated.
        assertEquals(row, DbChatsManager.insertMessage(image));
        assertEquals(2, DbChatsManager.getMessagesFromTopic("t1", 0, false).size());
        stored = (MediaMessage) DbChatsManager.getMessage(image.getId());
        assertEquals(MessageStatus.DELIVERED, stored.getStatus());
        assertEquals(MediaDownloadStatus.DOWNLOADED, stored.getDownloadStatus());
        assertEquals("edited", stored.getText());
    }

    @Test
    public void objectsComeBackAsStored() {
        DbManager db = DbManager.getInstance();
        User user = new User("u1", "Ann Lee", "dev", new Tag("d1", "Sales"), null, UserType.EMPLOYEE, 0,
                UserRole.ADMIN, "Ann", "Lee");
        db.insertUser(user);
        // The department tag stored with the user comes back with its name.
        assertEquals("Sales", db.getUser("u1").getDepartment().getName());
        // An unknown id gives null rather than an exception.
        assertNull(db.getUser("nobody"));

        List<User> members = new ArrayList<>(Collections.singletonList(user));
        db.insertGroup(new Group("g/1", "Team", GroupType.TAG, "u1", members, "[\"u1\"]"));
        // The same id, including its slash, is inserted again and replaces the title instead of
        // adding a second group. Members come back as users with their names, and the fixed
        // members keep their JSON text.
        db.insertGroup(new Group("g/1", "Renamed", GroupType.TAG, "u1", members, "[\"u1\"]"));
        Group group = db.getGroup("g/1");
        assertEquals("Renamed", group.getTitle());
        assertEquals("Ann Lee", group.getMembers().get(0).getName());
        assertEquals("[\"u1\"]", group.getFixedMembers());

        db.insertPinboard(new Pinboard("p1", "Board"));
        assertEquals("Board", db.getPinboard("p1").getTitle());
        // With no links stored the result is an empty list, not null.
        assertTrue(db.getCustomLinks().isEmpty());
        db.insertCustomLink(new CustomLink("l1", CustomLink.LinkType.NEWS, "News", "n", "[]"));
        db.insertCustomLink(new CustomLink("l2", CustomLink.LinkType.CHAT, "Chat", "c", "[]"));
        // l2 is inserted a second time and replaces the first, so the count stays 2.
        db.insertCustomLink(new CustomLink("l2", CustomLink.LinkType.CHAT, "Chat 2", "c", "[]"));
        assertEquals(2, db.getCustomLinks().size());

        // The flag marks a tag as one of mine: getMyTags(true) returns only t1, and
        // getMyTags(false) returns both tags.
        DbTagsManager.insertTag(new Tag("t1", "Mine"), true);
        DbTagsManager.insertTag(new Tag("t2", "Other"), false);
        assertEquals(Collections.singletonList(new Tag("t1", "")), DbTagsManager.getMyTags(true));
        assertEquals(2, DbTagsManager.getMyTags(false).size());
        assertEquals("Other", DbTagsManager.getTag("t2").getName());
    }

    @Test
    public void messageIdsCountUpAndLogoutKeepsTheClientId() throws Exception {
        // Ids start at 1 and go up by one per call. After the reset at 121 the next id is 3, so
        // the counter outlives the reopened database.
        assertEquals(1, DbManager.getInstance().getNewMqttMessageId());
        assertEquals(2, DbManager.getInstance().getNewMqttMessageId());
        AppReset.reset(); // reopens the database
        assertEquals(3, DbManager.getInstance().getNewMqttMessageId());

        MyUserManager users = MyUserManager.getInstance();
        users.setMyUser("u1", "token");
        String clientId = users.getClientId();
        assertTrue(users.isLoggedIn());
        // Logout clears the login state, user id and token, but keeps the client id, which the
        // next user then reuses.
        users.deleteMyUser();
        assertFalse(users.isLoggedIn());
        assertNull(users.getUserId());
        assertNull(users.getToken());
        assertEquals(clientId, users.getClientId());
        users.setMyUser("u2", "token2");
        assertEquals(clientId, users.getClientId());
    }

    @Test
    public void chatNotificationOpensTheReplyService() {
        Context context = MyApplication.getContext();
        // Stores the topic as a USER group so the notification can read its type. A topic with no
        // group row falls back to ONE_ON_ONE at 155.
        DbManager.getInstance().insertGroup(new Group("g/1", "Team", GroupType.USER, "u1", new ArrayList<>(), "[]"));
        NotificationsManager notifications = NotificationsManager.getInstance();
        // Two messages on one topic raise the count to 2. The notification shows the sender "Ann"
        // as its title and the later text "hi 6".
        notifications.showChatNotification(text("5", "g/1", 1));
        notifications.showChatNotification(text("6", "g/1", 2));
        assertEquals(2, notifications.getGroupNotificationCount("g/1"));

        ShadowNotificationManager shadow = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id is the topic's hashCode, so each message on a topic replaces the
        // previous notification instead of adding another.
        Notification n = shadow.getNotification("g/1".hashCode());
        assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hi 6", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertReplyIntent(n.contentIntent, "g/1", GroupType.USER);
        // "not_reply_msg" is the key NotificationReplyService reads the reply from. Both the tap
        // and the reply action go to that service.
        assertEquals("not_reply_msg", n.actions[0].getRemoteInputs()[0].getResultKey());
        assertReplyIntent(n.actions[0].actionIntent, "g/1", GroupType.USER);

        notifications.showChatNotification(text("7", "unknown", 3));
        assertReplyIntent(shadow.getNotification("unknown".hashCode()).contentIntent, "unknown", GroupType.ONE_ON_ONE);
    }

    /**
     * Checks that a PendingIntent starts NotificationReplyService as a service and carries the
     * topic and the group type's int value. The -1 default makes a missing extra fail.
     */
    private static void assertReplyIntent(PendingIntent pending, String topic, GroupType type) {
        assertTrue(shadowOf(pending).isServiceIntent());
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(NotificationReplyService.class.getName(), intent.getComponent().getClassName());
        assertEquals(topic, intent.getStringExtra("not_reply_topic"));
        assertEquals(type.getValue(), intent.getIntExtra("not_reply_grouptype", -1));
    }
}
