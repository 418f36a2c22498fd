/*
 * Drives the login path end to end under Robolectric. With no stored user, MainActivity hands over
 * to LoginActivity. LoginActivity refuses blank fields, then stores the trimmed user id and the
 * password as token and restarts MainActivity, which asks for storage permission and shows
 * OverviewFragment. A LocalBroker then answers the tag, group and user requests the new connection
 * publishes, and later pushes user changes whose effects are read back from the views and from
 * DbManager. MyUserManager and DbManager are reached through getInstance, so their state carries
 * between steps within a test and is cleared by AppReset before each one.
 */
package team.uplink.app.ui.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.R;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.manager.db.DbTagsManager;
import team.uplink.app.model.objects.Group;
import team.uplink.app.model.objects.Tag;
import team.uplink.app.model.objects.User;
import team.uplink.app.model.objects.enums.UserRole;
import team.uplink.app.mqtt.objects.enums.GroupType;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;
import team.uplink.app.mqtt.objects.messages.group.GroupsResponse;
import team.uplink.app.mqtt.objects.messages.tag.TagsResponse;
import team.uplink.app.mqtt.objects.messages.user.UsersResponse;
import team.uplink.app.ui.controller.activities.chat.OneOnOneMessagingActivity;
import team.uplink.app.ui.controller.activities.misc.LoginActivity;
import team.uplink.app.ui.controller.fragments.misc.OverviewFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh Robolectric application, but the manager singletons are reset explicitly
 * in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        // Clears the stored user, so MyUserManager starts logged out unless a test logs in.
        AppReset.reset();
    }

    @Test
    public void withoutUserMainActivityOpensLoginAndFinishes() {
        // setup() runs create, start and resume, so the redirect has already happened when get()
        // returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags on the intent do not affect the check.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    /**
     * Blocks until the app publishes on the topic, then returns the payload's "j" field, which
     * each reply below passes back as its last constructor argument.
     */
    private static long requestId(LocalBroker broker, String topic) throws InterruptedException {
        return JsonParser.parseString(broker.await(topic)).getAsJsonObject().get("j").getAsLong();
    }

    /**
     * Wraps the Gson form of the response under "m" and publishes it on the client's own "c/p/"
     * topic, the envelope every server message in these tests uses.
     */
    private static void reply(LocalBroker broker, Object response) throws Exception {
        broker.publish("c/p/" + MyUserManager.getInstance().getClientId(), "{\"m\":" + new Gson().toJson(response) + "}");
    }

    /**
     * Reads the name the overview shows for the logged-in user.
     */
    private static String shownName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.overview_user_tv)).getText().toString();
    }

    @Test
    public void loginRefusesEmptyFieldsThenStoresUserAndShowsOverview() throws Exception {
        // Denied first, so the MainActivity built later has to ask for the permission, which is
        // checked after login.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText userId = login.findViewById(R.id.login_user_id_et);
        EditText password = login.findViewById(R.id.login_password_et);
        String refused = login.getString(R.string.login_fields_empty);

        // Both empty, a user id of spaces only with a password, and a user id without a password;
        // the second case shows a blank id is treated as empty.
        String[][] empty = {{"", ""}, {"  ", "pw"}, {"anna", ""}};
        for (String[] fields : empty) {
            // Cleared each round so the toast checked below belongs to this click alone.
            ShadowToast.reset();
            userId.setText(fields[0]);
            password.setText(fields[1]);
            login.findViewById(R.id.login_btn).performClick();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertFalse(MyUserManager.getInstance().isLoggedIn());
            // Nothing started means the login screen stays open after a refused click.
            assertNull(shadowOf(login).getNextStartedActivity());
        }

        // The padded id is stored as "anna", so the id is trimmed while the password is kept
        // exactly as typed.
        userId.setText(" anna ");
        password.setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("anna", MyUserManager.getInstance().getUserId());
        assertEquals("secret", MyUserManager.getInstance().getToken());
        assertTrue(login.isFinishing());

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Built from the intent LoginActivity started, as the system would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity; taking it off the
        // queue and then finding nothing further shows MainActivity did not redirect back to
        // login.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        Fragment overview = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(overview instanceof OverviewFragment);
        assertTrue(overview.isResumed());
        assertTrue(overview.getView().findViewById(R.id.overview_settings).isShown());
        // Empty until the user records arrive from the broker.
        assertEquals("", shownName(main));

        // Once connected, the new login asks for users, groups and tags; the replies are stored
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The broker is made for the client id and token just stored, the credentials the started
        // service connects with.
        try (LocalBroker broker = new LocalBroker(MyUserManager.getInstance().getClientId(), "secret")) {
            LocalBroker.startService();
            // Each requestId call waits for the app's request before the reply is built, so the
            // order here is tags, groups, the peer request, then users.
            reply(broker, new TagsResponse(StatusCode.OK, Arrays.asList(new Tag("t1", "Sales"), new Tag("t2", "Berlin")),
                    requestId(broker, "b/m/v1/tag_request_all")));
            reply(broker, new GroupsResponse(MessageType.MY_GROUPS, StatusCode.OK, Arrays.asList(new Group("g/c/anna-ben",
                    "Chat", GroupType.ONE_ON_ONE, "anna", new ArrayList<>(), "[\"anna\",\"ben\"]")), requestId(broker, "b/m/v1/group_get")));
            // The peer request is only awaited to show it is sent; it gets no reply.
            requestId(broker, "b/m/v1/group_get_peer");
            reply(broker, new UsersResponse(StatusCode.OK, Arrays.asList(
                    new User("anna", "Anna", null, null, null, null, 0, UserRole.ADMIN, null, null),
                    new User("ben", "Ben", null, null, null, null, 0, UserRole.USER, null, null)), requestId(broker, "b/m/v1/user_get")));

            // Polls until the name from the stored user record reaches the overview.
            LocalBroker.idleUntil(() -> "Anna".equals(shownName(main)));
            // The admin entry is shown because the record for "anna" carries UserRole.ADMIN.
            assertTrue(main.findViewById(R.id.overview_to_admin).isShown());
            // Both tags from the first reply were stored.
            assertEquals(2, DbTagsManager.getMyTags(false).size());

            // An admin renames Ben and Anna herself, and adds Carl
            for (String user : new String[]{"\"ben\",\"n\":\"Benjamin\"", "\"anna\",\"n\":\"Annie\"", "\"carl\",\"n\":\"Carl\""}) {
                // Each string supplies the id and new name inside the user object; the message
                // carries no role field.
                broker.publish("c/p/" + MyUserManager.getInstance().getClientId(), "{\"m\":{\"e\":\"20\",\"k\":\"0\",\"j\":0,\"u\":{\"i\":" + user + "}}}");
            }
            // Carl is new, so his record must be created rather than updated.
            LocalBroker.idleUntil(() -> DbManager.getInstance().getUser("carl") != null);
            LocalBroker.idleUntil(() -> "Annie".equals(shownName(main)));
            // Ben keeps UserRole.USER although the update named no role, so the stored role
            // survives a rename.
            assertEquals(UserRole.USER, DbManager.getInstance().getUser("ben").getRole());
            OneOnOneMessagingActivity chat = Robolectric.buildActivity(OneOnOneMessagingActivity.class,
                    new Intent(main, OneOnOneMessagingActivity.class).putExtra("topic", "g/c/anna-ben")).setup().get();
            // The chat title is resolved from the stored user, so it shows the new name
            // "Benjamin".
            assertEquals("Benjamin", ((TextView) chat.findViewById(R.id.messenger_toolbar_title)).getText().toString());
        }
    }
}
