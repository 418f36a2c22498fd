/*
 * Tests the ordered local broadcast manager and the MessageBroadcaster helpers that send through
 * it, under Robolectric. Each test resets app state, registers receivers on the manager from
 * getInstance, sends, and then runs the main looper, because delivery is queued there rather than
 * done inside the send. The first test checks priority order, unregistering and the send result;
 * the others check that chat messages are filtered by topic category and that the extras of a
 * removed-users broadcast come back intact.
 */
package team.uplink.app.model.helper.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import team.uplink.app.AppReset;
import team.uplink.app.MyApplication;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.mqtt.bcreceiver.chat.ChatMessageReceiver;
import team.uplink.app.mqtt.bcreceiver.group.RemovedUsersFromGroupReceiver;
import team.uplink.app.mqtt.handler.chat.ChatMessageHandler;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.AdminMessageType;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.messages.communication.*;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    private OrderEnabledLocalBroadcastManager mManager;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so the manager fetched next is the one getInstance returns after
        // it.
        AppReset.reset();
        mManager = OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext());
    }

    private static void idle() {
        // Runs every delivery queued on the main looper; assertions made before this see none of
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String action(String name) {
        // Actions are built with the company prefix, so these filters match what
        // MessageBroadcaster sends only if it prefixes its actions the same way.
        return MyCompanyManager.getInstance().getPrefix() + name;
    }

    /**
     * Registers a receiver for action "A" at the given priority that appends its name to calls;
     * the receiver is returned so the test can unregister it.
     */
    private BroadcastReceiver register(List<String> calls, String name, int priority) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(name);
            }
        };
        IntentFilter filter = new IntentFilter("A");
        filter.setPriority(priority);
        mManager.registerReceiver(receiver, filter);
        return receiver;
    }

    @Test
    public void receiversHearInPriorityOrderUntilUnregistered() {
        List<String> calls = new ArrayList<>();
        // Registered in the order 1, 10, 5, so a delivery order of high, mid, low shows that
        // priority wins over registration order.
        BroadcastReceiver low = register(calls, "low", 1);
        BroadcastReceiver high = register(calls, "high", 10);
        BroadcastReceiver mid = register(calls, "mid", 5);
        // sendBroadcast returns true when at least one registered filter matched the intent.
        assertTrue(mManager.sendBroadcast(new Intent("A")));
        assertTrue(calls.isEmpty()); // delivered on the main looper
        idle();
        assertEquals(Arrays.asList("high", "mid", "low"), calls);

        calls.clear();
        mManager.unregisterReceiver(mid);
        assertTrue(mManager.sendBroadcast(new Intent("A")));
        mManager.unregisterReceiver(high); // after sending, before delivery
        // high was registered when the intent was sent but still hears nothing, so unregistering
        // also drops deliveries already queued.
        idle();
        assertEquals(Collections.singletonList("low"), calls);

        // No filter has action "B", so false; after low goes too, "A" has no receivers left and
        // also gives false.
        assertFalse(mManager.sendBroadcast(new Intent("B")));
        mManager.unregisterReceiver(low);
        assertFalse(mManager.sendBroadcast(new Intent("A")));
    }

    @Test
    public void chatMessageReachesOnlyTheChatOfItsTopic() {
        List<CommMessage> openChat = new ArrayList<>();
        List<CommMessage> otherChat = new ArrayList<>();
        ChatMessageHandler openHandler = openChat::add;
        ChatMessageReceiver open = new ChatMessageReceiver();
        open.registerHandler(openHandler);
        ChatMessageReceiver other = new ChatMessageReceiver();
        other.registerHandler(otherChat::add);
        IntentFilter openFilter = new IntentFilter(action("CHAT_MESSAGE_INTENT"));
        openFilter.addCategory("chat/a");
        IntentFilter otherFilter = new IntentFilter(action("CHAT_MESSAGE_INTENT"));
        otherFilter.addCategory("chat/b");
        mManager.registerReceiver(open, openFilter);
        mManager.registerReceiver(other, otherFilter);

        TextMessage message = new TextMessage("1", "c1", "u1", "Ann", "chat/a", 5, "hi", MessageStatus.DELIVERED, 0, null);
        // The message's topic is chat/a, which matches only the open receiver's category.
        assertTrue(MessageBroadcaster.broadcastChatMessage(message));
        idle();
        assertEquals(1, openChat.size());
        assertEquals("hi", openChat.get(0).getText());
        assertEquals(MessageStatus.DELIVERED, openChat.get(0).getStatus());
        assertTrue(otherChat.isEmpty());

        message.setTopic("chat/c");
        // No filter has category chat/c, so the send reports false and nothing is queued.
        assertFalse(MessageBroadcaster.broadcastChatMessage(message));
        // The receiver stays registered without its handler, so the next send still returns true
        // but nobody records the message and openChat stays at one.
        open.unregisterHandler(openHandler);
        message.setTopic("chat/a");
        assertTrue(MessageBroadcaster.broadcastChatMessage(message));
        idle();
        assertEquals(1, openChat.size());
    }

    @Test
    public void removedUsersArriveIntact() {
        // An array lets the handler lambda store its four arguments, since it cannot assign local
        // variables.
        Object[] got = new Object[4];
        RemovedUsersFromGroupReceiver receiver = new RemovedUsersFromGroupReceiver();
        receiver.registerHandler((groupId, individual, users, message) -> {
            got[0] = groupId;
            got[1] = individual;
            got[2] = users;
            got[3] = message;
        });
        mManager.registerReceiver(receiver, new IntentFilter(action("GROUP_REMOVED_USER_INTENT")));

        List<User> users = Arrays.asList(
                new User("u1", "Ann", null, null, null, null, 0, UserRole.USER, "Ann", "Lee"),
                new User("u2", "Bob", null, null, null, null, 0, UserRole.ADMIN, "Bob", "Kim"));
        AdminCommMessage admin = new AdminCommMessage("9", "c1", "u0", "Admin", "g1", 5, "removed",
                MessageStatus.PENDING, 0, AdminMessageType.USERS_REMOVED, "g1");
        // The group id, the flag, the user list and the admin message travel in the intent and
        // should come back unchanged on delivery.
        MessageBroadcaster.broadcastRemovedUsersFromGroup("g1", true, users, admin);
        idle();

        assertEquals("g1", got[0]);
        assertEquals(true, got[1]);
        @SuppressWarnings("unchecked")
        List<User> removed = (List<User>) got[2];
        // Beyond list equality, the second user's name and role and the message's type, text and
        // status are checked field by field.
        assertEquals(users, removed);
        assertEquals("Bob", removed.get(1).getName());
        assertEquals(UserRole.ADMIN, removed.get(1).getRole());
        AdminCommMessage message = (AdminCommMessage) got[3];
        assertEquals(AdminMessageType.USERS_REMOVED, message.getAdminMessageType());
        assertEquals("removed", message.getText());
        assertEquals(MessageStatus.PENDING, message.getStatus());
    }
}
