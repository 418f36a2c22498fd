/*
 * Checks the JSON written and read by the app's Gson from MyMessageManager. Chat messages use
 * short keys and an "e" type code, and CommMessageHelper.fromJson rebuilds the subclass that code
 * names. Form and profile messages must carry the keys j, i, k and e, with enums as ints. Further
 * tests cover sort order and equality of messages, users and form requests, the fallbacks of each
 * enum's fromInteger, and the vote an opinion writes.
 */
package team.uplink.app.mqtt.objects;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import team.uplink.app.AppReset;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.model.objects.*;
import team.uplink.app.model.objects.enums.*;
import team.uplink.app.mqtt.helper.CommMessageHelper;
import team.uplink.app.mqtt.objects.enums.*;
import team.uplink.app.mqtt.objects.messages.communication.*;
import team.uplink.app.mqtt.objects.messages.form.CreateFormRequest;
import team.uplink.app.mqtt.objects.messages.form.UpdateFormRequestResponse;
import team.uplink.app.mqtt.objects.messages.user.UserProfileResponse;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {

    /**
     * The app's own Gson, so these tests use the same serializer as the app.
     */
    private Gson mGson;

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        mGson = MyMessageManager.getInstance().getGson();
    }

    /**
     * Serializes and parses the result back so single keys can be checked.
     */
    private JsonObject json(Object o) {
        return JsonParser.parseString(mGson.toJson(o)).getAsJsonObject();
    }

    private static TextMessage text(String id, long timestamp) {
        return new TextMessage(id, "c1", "u1", "Ann", "chat/1", timestamp, "hi", MessageStatus.PENDING, 0, null);
    }

    @Test
    public void chatMessagesRoundTripAsTheClassTheirTypeNames() {
        // A text message writes e=0, its id under "i" and its text under "t".
        JsonObject j = json(text("7", 100));
        assertEquals(0, j.get("e").getAsInt());
        assertEquals("7", j.get("i").getAsString());
        assertEquals("hi", j.get("t").getAsString());
        CommMessage back = CommMessageHelper.fromJson(j.toString());
        assertTrue(back instanceof TextMessage);
        assertEquals(100, back.getTimestamp());
        // Status is not written, so it reads back as null.
        assertNull(back.getStatus()); // local only

        ImageMessage image = new ImageMessage("8", "c1", "u1", "Ann", "chat/1", 5, "", "src1", new byte[]{1, 2},
                MediaDownloadStatus.DOWNLOADED, "pic.jpg", MessageStatus.PENDING, 0, null);
        j = json(image);
        // An image writes e=1 and nests its media fields under "m", with the MediaType int under
        // "y" and the source under "s". Name and preview bytes survive the round trip.
        assertEquals(1, j.get("e").getAsInt());
        JsonObject media = j.getAsJsonObject("m");
        assertEquals(MediaType.IMAGE.getValue(), media.get("y").getAsInt());
        assertEquals("src1", media.get("s").getAsString());
        ImageMessage imageBack = (ImageMessage) CommMessageHelper.fromJson(j.toString());
        assertEquals("pic.jpg", imageBack.getMediaName());
        assertEquals(MediaType.IMAGE, imageBack.getMediaType());
        assertArrayEquals(new byte[]{1, 2}, imageBack.getMediaPreview());

        // as the server sends it: plain ints
        AdminCommMessage admin = (AdminCommMessage) CommMessageHelper.fromJson(
                "{\"e\":4,\"i\":\"9\",\"p\":\"chat/1\",\"x\":3,\"y\":1,\"o\":\"g1\"}");
        assertEquals(AdminMessageType.USERS_REMOVED, admin.getAdminMessageType());
        assertEquals("g1", admin.getObjectId());
        j = json(admin);
        assertEquals(4, j.get("e").getAsInt());
        assertEquals(1, j.get("y").getAsInt());
    }

    @Test
    public void requestsAndResponsesCarryTheContractKeys() {
        JsonObject values = new JsonObject();
        values.addProperty("f1", "yes");
        // The last constructor argument becomes the request id "j", and the values object comes
        // back unchanged.
        JsonObject j = json(new CreateFormRequest("form1", values, 42));
        assertEquals(42, j.get("j").getAsLong());
        assertEquals("form1", j.get("i").getAsString());
        assertEquals(values, mGson.fromJson(j, CreateFormRequest.class).getValues());

        // This response writes e=25, and the status OK is written as k=0.
        j = json(new UpdateFormRequestResponse(StatusCode.OK, "r1", FormRequestState.ACCEPTED, 43));
        assertEquals(25, j.get("e").getAsInt());
        assertEquals(0, j.get("k").getAsInt());
        assertEquals(43, j.get("j").getAsLong());
        UpdateFormRequestResponse update = mGson.fromJson(j, UpdateFormRequestResponse.class);
        assertEquals("r1", update.getRequestId());
        assertEquals(FormRequestState.ACCEPTED, update.getNewState());

        UserProfileResponse profile = new UserProfileResponse(StatusCode.NO_CONNECTION, "u1", "Ann", Gender.FEMALE,
                10, "dev", "d1", "s1", new ArrayList<>(Arrays.asList("t1", "t2")), UserRole.ADMIN, 20, "123",
                "a@b.c", values);
        // A profile writes e=19, and NO_CONNECTION is written as k=2. Gender, role, tag ids and
        // custom fields all come back as written.
        j = json(profile);
        assertEquals(19, j.get("e").getAsInt());
        assertEquals(2, j.get("k").getAsInt());
        assertEquals("u1", j.get("i").getAsString());
        UserProfileResponse back = mGson.fromJson(j, UserProfileResponse.class);
        assertEquals(StatusCode.NO_CONNECTION, back.getStatusCode());
        assertEquals(Gender.FEMALE, back.getGender());
        assertEquals(UserRole.ADMIN, back.getRole());
        assertEquals(Arrays.asList("t1", "t2"), back.getTagIds());
        assertEquals(values, back.getCustomFields());
    }

    @Test
    public void orderingAndEquality() {
        TextMessage older = text("1", 100);
        TextMessage newer = text("2", 200);
        List<CommMessage> messages = new ArrayList<>(Arrays.asList(older, newer));
        // Sorting puts the newer message first, so messages order by timestamp, newest first.
        Collections.sort(messages);
        assertEquals(Arrays.asList(newer, older), messages);
        // Equality goes by id alone: the same id with timestamp 999 is still equal.
        assertEquals(older, text("1", 999));
        assertNotEquals(older, newer);
        // Not equal, rather than thrown: null, another class, or a message without an id yet
        TextMessage noId = text(null, 300);
        // A message with a null id is unequal to the others, in both directions, without throwing.
        // It can still be hashed into a set.
        assertFalse(older.equals(null) || older.equals("1") || noId.equals(older) || older.equals(noId));
        assertTrue(new HashSet<>(Arrays.asList(noId, older)).contains(noId));

        User lee = user("a", "Ann", "Lee"), bob = user("b", "Bob", "Kim"), al = user("c", "Al", "Kim"),
                noName = user("d", null, null), cy = user("e", "Cy", null);
        List<User> users = new ArrayList<>(Arrays.asList(noName, lee, cy, bob, al));
        Collections.sort(users);
        // Users sort by surname and then forename: Al Kim, Bob Kim, Ann Lee. A user with no
        // surname comes after them, and one with no names at all comes last.
        assertEquals(Arrays.asList(al, bob, lee, cy, noName), users);
        // Users are equal by id, whatever their names.
        assertEquals(lee, user("a", "Other", "Name"));

        List<FormRequest> requests = new ArrayList<>(Arrays.asList(request("1"), request("3"), request("2")));
        Collections.sort(requests);
        // Form requests sort by id, highest first, and requests with the same id compare equal.
        assertEquals(Arrays.asList(request("3"), request("2"), request("1")), requests);
        assertNotEquals(request("1"), request("2"));
    }

    @Test
    public void enumFallbacksAndOpinionVote() {
        // Unknown ints fall back to a default: MessageType 99 gives TEXT, StatusCode 7
        // UNKNOWN_ERROR, GroupType -1 PEER, Gender 5 OTHER and FormRequestState 9 IN_PROGRESS.
        assertEquals(MessageType.ALL_FORM_REQUESTS, MessageType.fromInteger(28));
        assertEquals(MessageType.TEXT, MessageType.fromInteger(99));
        assertEquals(StatusCode.NO_CONNECTION, StatusCode.fromInteger(2));
        assertEquals(StatusCode.UNKNOWN_ERROR, StatusCode.fromInteger(7));
        assertEquals(GroupType.ONE_ON_ONE, GroupType.fromInteger(0));
        assertEquals(GroupType.PEER, GroupType.fromInteger(-1));
        assertEquals(Gender.FEMALE, Gender.fromInteger(0));
        assertEquals(Gender.OTHER, Gender.fromInteger(5));
        assertEquals(FormRequestState.DECLINED, FormRequestState.fromInteger(2));
        assertEquals(FormRequestState.IN_PROGRESS, FormRequestState.fromInteger(9));

        Opinion opinion = new Opinion("o1", "Poll", "?", PollType.YES_NO, new ArrayList<>(), null, new ArrayList<>(),
                "u1", "Ann", 1, 0, false, false, 1, 2, MediaDownloadStatus.NOT_DOWNLOADED);
        // The vote of 2 passed to the constructor is returned and written under "v".
        assertEquals(2, opinion.getVote());
        assertEquals(2, json(opinion).get("v").getAsInt());
    }

    /**
     * The forename also serves as the display name, and either name may be null.
     */
    private static User user(String id, String forename, String surname) {
        return new User(id, forename, null, null, null, null, 0, UserRole.USER, forename, surname);
    }

    /**
     * All requests differ only in their id, so their order and equality can come only from it.
     */
    private static FormRequest request(String id) {
        return new FormRequest(id, "f", "u1", "u1", 0, new JsonObject(), FormRequestState.IN_PROGRESS);
    }
}
