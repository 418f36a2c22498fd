/*
 * Runs the one-on-one chat screen against the app's database and a LocalBroker and checks what the
 * list, the database and the broker see. Messages are shown newest first at adapter position 0, so
 * rows are read by position. A text to a partner missing from the stored group is held until a
 * group update adds the partner back, after which it is sent, stored and shown. The static
 * fixtures and helpers (TOPIC, ME, OTHER, storeGroup, start, adapter, row) are reused by
 * MediaClickTest. Every test starts from AppReset with "me" logged in and both users stored.
 */
package team.uplink.app.ui.controller.activities.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.model.objects.enums.UserType;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.GroupType;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.chat.ChatAllocatorResponse;
import team.uplink.app.mqtt.objects.messages.communication.CommMessage;
import team.uplink.app.mqtt.objects.messages.communication.TextMessage;
import team.uplink.app.mqtt.objects.messages.group.GroupResponse;
import team.uplink.app.mqtt.objects.messages.user.UserProfileResponse;
import team.uplink.app.ui.controller.adapters.chat.MessengerGroupAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-on-one chat as the app runs it: the stored messages, sending a text (also to a partner
 * who left the group), older messages from the server, and the long-click list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The topic of the single one-on-one group all tests use; it is also the MQTT topic texts are
     * published on.
     */
    static final String TOPIC = "g/c/me-other";
    /**
     * Static so MediaClickTest can store and compare the same users.
     */
    static final User ME = user("me", "Me");
    static final User OTHER = user("other", "Other");

    /**
     * Builds the JSON replies the broker publishes.
     */
    private final Gson mGson = new Gson();

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        // Logs in as "me", whose client id picks the reply topic and whose token the broker
        // expects.
        MyUserManager.getInstance().setMyUser("me", "secret");
        DbManager.getInstance().insertUser(ME);
        DbManager.getInstance().insertUser(OTHER);
    }

    /**
     * Builds an employee with role USER and the name repeated in the last two fields.
     */
    static User user(String id, String name) {
        return new User(id, name, null, null, null, UserType.EMPLOYEE, 0, UserRole.USER, name, name);
    }

    /**
     * The final string always lists both ids while the member list varies; storing again under
     * TOPIC is how the tests change membership, and storeGroup(ME) alone models a partner who
     * left.
     */
    static Group storeGroup(User... members) {
        Group group = new Group(TOPIC, "Chat", GroupType.ONE_ON_ONE, "me",
                new ArrayList<>(Arrays.asList(members)), "[\"me\",\"other\"]");
        DbManager.getInstance().insertGroup(group);
        return group;
    }

    private static CommMessage text(String id, String userId, long timestamp, String text) {
        // The client id is "c-" plus the user id, and the message is already DELIVERED.
        return new TextMessage(id, "c-" + userId, userId, userId, TOPIC, timestamp, text, MessageStatus.DELIVERED, 0, null);
    }

    /**
     * visible() gives the list a window so rows can be laid out, and idling the main looper lets
     * posted loading finish before the activity is used.
     */
    static OneOnOneMessagingActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneOnOneMessagingActivity.class).putExtra("topic", TOPIC);
        OneOnOneMessagingActivity activity = Robolectric.buildActivity(OneOnOneMessagingActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MessengerGroupAdapter adapter(OneOnOneMessagingActivity activity) {
        return (MessengerGroupAdapter) ((RecyclerView) activity.findViewById(R.id.messenger_recycler_view)).getAdapter();
    }

    /**
     * The bound row of the adapter position (the list is laid out first).
     */
    static View row(OneOnOneMessagingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.messenger_recycler_view);
        // Scrolling before layout makes the RecyclerView bind the requested position.
        list.scrollToPosition(position);
        // The list has no real window size under Robolectric, so it is measured and laid out at a
        // fixed 480 by 2000; without layout findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(OneOnOneMessagingActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.message_text_tv)).getText().toString();
    }

    private static void connect() throws InterruptedException {
        // Starts the app's service, which connects to the LocalBroker the test opened first.
        LocalBroker.startService();
    }

    private static void type(OneOnOneMessagingActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.message_prompt_et)).setText(text);
        View send = activity.findViewById(R.id.message_prompt_enter);
        // Fails early if the send button does not carry tag 10 once text is typed, before any
        // message is checked.
        assertEquals(10, send.getTag());
        send.performClick();
        // Idling runs the click's posted work, so checks can follow right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> storedTexts() {
        List<String> texts = new ArrayList<>();
        // Reads from offset 0; index 0 is the newest message, as the send check below relies on.
        for (CommMessage message : DbChatsManager.getMessagesFromTopic(TOPIC, 0, false)) {
            texts.add(message.getText());
        }
        return texts;
    }

    private String reply(Object response) {
        // The same "m" envelope the app expects on its "c/p/" topic.
        return "{\"m\":" + mGson.toJson(response) + "}";
    }

    @Test
    public void oneOnOneChat() throws Exception {
        storeGroup(ME, OTHER);
        DbChatsManager.insertMessage(text("m1", "other", 1000, "Hi"));
        DbChatsManager.insertMessage(text("m2", "me", 2000, "Hello"));
        try (LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "secret")) {
            connect();
            OneOnOneMessagingActivity activity = start();
            MessengerGroupAdapter adapter = adapter(activity);
            assertEquals(2, adapter.getItemCount());
            // "Hello" at 2000 is newer than "Hi" at 1000, so it is at position 0.
            assertEquals("Hello", rowText(activity, 0));
            assertEquals("Hi", rowText(activity, 1));

            // Fewer than 50 stored: the older ones are asked for, from the oldest shown on
            JsonObject request = JsonParser.parseString(broker.await("b/m/v1/messages_allocator")).getAsJsonObject();
            assertEquals(TOPIC, request.get("t").getAsString());
            // "x" is the timestamp of the oldest shown message, 1000 from m1.
            assertEquals(1000, request.get("x").getAsLong());
            JsonArray older = new JsonArray();
            older.add(mGson.toJsonTree(text("m0", "other", 500, "Earlier")));
            broker.publish("c/p/" + MyUserManager.getInstance().getClientId(),
                    reply(new ChatAllocatorResponse(StatusCode.OK, TOPIC, older, request.get("j").getAsLong())));
            LocalBroker.idleUntil(() -> adapter.getItemCount() == 3);
            // "Earlier" at 500 is oldest, so it joins at the end, position 2, and is also stored.
            assertEquals("Earlier", rowText(activity, 2));
            assertNotNull(DbChatsManager.getMessage("m0"));

            type(activity, "How are you?");
            // A text is published directly on the chat topic, with "t" the text, "u" the sender
            // and "i" the message id.
            JsonObject sent = JsonParser.parseString(broker.await(TOPIC)).getAsJsonObject();
            assertEquals("How are you?", sent.get("t").getAsString());
            assertEquals("me", sent.get("u").getAsString());
            CommMessage stored = DbChatsManager.getMessagesFromTopic(TOPIC, 0, false).get(0);
            assertEquals("How are you?", stored.getText());
            // The id published equals the id stored, so broker and database hold one message.
            assertEquals(stored.getId(), sent.get("i").getAsString());
            assertEquals(4, adapter.getItemCount());
            assertEquals("How are you?", rowText(activity, 0));
            // The prompt is emptied after sending.
            assertEquals("", ((TextView) activity.findViewById(R.id.message_prompt_et)).getText().toString());

            // A message from the partner arrives in the open chat and is stored
            broker.publish("c/p/" + MyUserManager.getInstance().getClientId(), reply(text("m5", "other", 9000, "Fine")));
            LocalBroker.idleUntil(() -> adapter.getItemCount() == 5);
            assertEquals("Fine", rowText(activity, 0));
            assertNotNull(DbChatsManager.getMessage("m5"));

            // The partner's profile, asked for on opening, says the partner is no longer active
            JsonObject profile = JsonParser.parseString(broker.await("b/m/v1/user_profile")).getAsJsonObject();
            assertEquals("other", profile.get("i").getAsString());
            // The partner's profile reply leads to a sixth row at the top, an ADMIN-type notice
            // with the user_not_active text.
            broker.publish("c/p/" + MyUserManager.getInstance().getClientId(), reply(new UserProfileResponse(StatusCode.OK,
                    "other", "Other", null, 0, null, null, null, null, null, -1, null, null, null)));
            LocalBroker.idleUntil(() -> adapter.getItemCount() == 6);
            assertEquals(MessageType.ADMIN, adapter.getItemAt(0).getType());
            assertEquals(activity.getString(R.string.user_not_active), adapter.getItemAt(0).getText());
        }
    }

    @Test
    public void textToPartnerWhoLeftWaitsForTheGroupUpdate() throws Exception {
        storeGroup(ME);
        try (LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "secret")) {
            connect();
            OneOnOneMessagingActivity activity = start();
            type(activity, "Still there?");

            JsonObject update = JsonParser.parseString(broker.await("b/m/v1/group_update")).getAsJsonObject();
            // The group sent in the update is read from "g" and must put OTHER back into the
            // members.
            Group group = mGson.fromJson(update.get("g"), Group.class);
            assertEquals(TOPIC, group.getTopic());
            assertTrue(group.getMembers().contains(OTHER));
            // Not sent, stored or shown before the server has the partner back in the group
            assertFalse(storedTexts().contains("Still there?"));
            // The held text is not shown either, so the list stays empty.
            assertEquals(0, adapter(activity).getItemCount());

            broker.publish("c/p/" + MyUserManager.getInstance().getClientId(),
                    reply(new GroupResponse(MessageType.UPDATE_GROUP, StatusCode.OK, group, update.get("j").getAsLong())));
            LocalBroker.idleUntil(() -> adapter(activity).getItemCount() == 1);
            assertEquals("Still there?", JsonParser.parseString(broker.await(TOPIC)).getAsJsonObject().get("t").getAsString());
            assertEquals(Arrays.asList("Still there?"), storedTexts());
            assertEquals("Still there?", rowText(activity, 0));
        }
    }

    @Test
    public void partnerWhoLeavesMeanwhileIsAddedBackFirst() throws Exception {
        storeGroup(ME, OTHER);
        ActivityController<OneOnOneMessagingActivity> chat = Robolectric.buildActivity(OneOnOneMessagingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneOnOneMessagingActivity.class).putExtra("topic", TOPIC)).setup();
        // Removed while the chat is open: the text waits for the group update, which sends it
        storeGroup(ME);
        MessageBroadcaster.broadcastRemovedUsersFromGroup(TOPIC, true, Arrays.asList(OTHER), text("r1", "me", 100, "Other left"));
        shadowOf(Looper.getMainLooper()).idle();
        type(chat.get(), "One");
        assertFalse(storedTexts().contains("One"));
        // storeGroup returns the group it stored, so the broadcast and the database agree.
        MessageBroadcaster.broadcastGroupUpdated(storeGroup(ME, OTHER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedTexts().contains("One"));

        // Left while the chat was away; then a text and two picked files all wait, and all go
        chat.pause();
        storeGroup(ME);
        chat.resume();
        type(chat.get(), "Two");
        assertFalse(storedTexts().contains("Two"));
        // Each file gets real content in the app's files directory, so the upload has something to
        // read.
        for (String name : new String[]{"a.txt", "b.txt"}) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            Files.write(file.toPath(), name.getBytes());
            chat.pause();
            // Each file arrives as the result of request 603, between pause and resume as a
            // returning picker would.
            chat.get().onActivityResult(603, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            chat.resume();
        }
        MessageBroadcaster.broadcastGroupUpdated(storeGroup(ME, OTHER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedTexts().contains("Two"));
        int uploads = 0;
        // Takes every started service off the queue and counts those aimed at UploadService; two
        // means one upload per held file.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            uploads += started.getComponent().getClassName().equals(UploadService.class.getName()) ? 1 : 0;
        assertEquals(2, uploads);
    }

    @Test
    public void olderMessagesOfAnotherChatStayOut() {
        storeGroup(ME, OTHER);
        OneOnOneMessagingActivity activity = start();
        DbChatsManager.insertMessage(new TextMessage("x1", "c-other", "other", "other", "g/c/else", 100, "Elsewhere", MessageStatus.DELIVERED, 0, null));
        MessageBroadcaster.broadcastChatAllocator("g/c/else", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The chat's own topic has no messages, so any row here would have come from "g/c/else".
        assertEquals(0, adapter(activity).getItemCount());
    }

    @Test
    public void rebuiltChatKeepsItsTopic() {
        storeGroup(ME, OTHER);
        DbChatsManager.insertMessage(text("m1", "other", 1000, "Hi"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneOnOneMessagingActivity.class).putExtra("topic", TOPIC);
        // recreate() destroys and rebuilds the activity, which must read its topic again and
        // reload the stored message.
        OneOnOneMessagingActivity activity = Robolectric.buildActivity(OneOnOneMessagingActivity.class, intent).setup().recreate().get();
        assertFalse(activity.isFinishing());
        assertEquals("Hi", rowText(activity, 0));
    }

    @Test
    public void longClickCopiesText() {
        storeGroup(ME, OTHER);
        DbChatsManager.insertMessage(text("m1", "other", 1000, "Copy me"));
        OneOnOneMessagingActivity activity = start();

        // A long click on the bubble opens the MaterialDialog checked below.
        row(activity, 0).findViewById(R.id.message_bubble).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> items = new ArrayList<>();
        for (CharSequence item : dialog.getItems()) {
            items.add(item.toString());
        }
        // The items and their order are checked as exact strings.
        assertEquals(Arrays.asList("Copy", "Forward", "Show profile"), items);

        // The dialog's own row click, which hands the choice to MessageLongClickCallback
        android.support.v7.widget.RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(items.indexOf("Copy")).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the message body, not the row's other content.
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
