/*
 * Robolectric tests of how VideoActivity picks and keeps its video source. Each test opens the
 * activity with the media_src, topic and type extras, while a local HTTPS server from
 * MediaTransferTest.serve answers from mBodies and records each request in mRequests. Three paths
 * are covered: a file already in storage plays with no request, a remote video streams with a
 * Basic auth header, and an attachment is first downloaded into video storage and then played.
 * setUp must reset app state and set the user before anything else, because the expected auth
 * string is derived from that user.
 */
package team.uplink.app.ui.controller.activities.misc;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.R;
import team.uplink.app.model.manager.MediaTransferTest;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.MessageType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Used both as the intent extra and in the expected storage path and request query, so all of
     * them must agree: the query becomes x=g/chat1.
     */
    private static final String TOPIC = "g/chat1";

    /**
     * Maps a request path with its query to the body the server returns; a test fills it before
     * opening the activity, as with "/v1/f?x=att42".
     */
    private final Map<String, byte[]> mBodies = new HashMap<>();
    /**
     * A concurrent queue because the server's threads add entries while the test thread polls it
     * through idleUntil.
     */
    private final Queue<String> mRequests = new ConcurrentLinkedQueue<>();
    private HttpsServer mServer;
    private ActivityController<VideoActivity> mController;

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        MyUserManager.getInstance().setMyUser("user1", "secret");
        // A fresh server per test, stopped in tearDown with no delay.
        mServer = MediaTransferTest.serve(mBodies, mRequests);
    }

    @After
    public void tearDown() {
        // Null when a test fails before open; otherwise the activity is driven through the rest of
        // its lifecycle before the server stops.
        if (mController != null)
            mController.pause().stop().destroy();
        mServer.stop(0);
    }

    /**
     * setup() runs create, start and resume. The returned view belongs to that activity instance,
     * so after recreate the tests look the view up again.
     */
    private PlayerView open(String src, MessageType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("media_src", src).putExtra("topic", TOPIC).putExtra("type", type.getValue());
        mController = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return mController.get().findViewById(R.id.video_view);
    }

    private static Uri playing(PlayerView view) {
        Player player = view.getPlayer();
        // Gives null while no player is attached or no item is loaded, so it can be polled before
        // playback begins.
        return player == null || player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().playbackProperties.uri;
    }

    @Test
    public void storedVideoPlaysFromItsFile() throws Exception {
        // The file is written before open, where the activity is expected to find stored video of
        // this name and topic, so it plays locally.
        File file = new File(MediaUtils.Storage.getMediaMessageStoragePath("clip.mp4", TOPIC, MessageType.VIDEO, false));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        PlayerView view = open("clip.mp4", MessageType.VIDEO);

        assertEquals(Uri.fromFile(file), playing(view));
        assertTrue(view.getPlayer().getPlayWhenReady());
        // An empty queue shows the stored path made no network request.
        assertTrue(mRequests.isEmpty());

        // Another file stored meanwhile leaves the playback alone; a rotation plays on from there
        view.getPlayer().seekTo(5000);
        MessageBroadcaster.broadcastFileStored("other.mp4");
        // The broadcast only arrives once the main looper runs, so it is idled before the position
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, view.getPlayer().getCurrentPosition());
        // recreate builds a new activity instance, so the 5000 ms position must carry over the
        // configuration change.
        mController.recreate();
        assertEquals(5000, ((PlayerView) mController.get().findViewById(R.id.video_view)).getPlayer().getCurrentPosition());

        mController.get().findViewById(R.id.video_open_with).performClick();
        Intent openWith = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals("video/*", openWith.getType());
    }

    @Test
    public void remoteVideoStreamsWithTheAuthHeader() throws Exception {
        PlayerView view = open("remote.mp4", MessageType.VIDEO);

        LocalBroker.idleUntil(() -> !mRequests.isEmpty());
        // The expected entry is the path "/v1/m?x=g/chat1&i=remote.mp4", a space, then "Basic "
        // and user1's Base64 credentials.
        assertEquals("/v1/m?x=" + TOPIC + "&i=remote.mp4 Basic " + MediaUtils.getBase64AuthString(), mRequests.peek());
        assertEquals(Uri.parse(MediaUtils.getChatMessageGetUrl("remote.mp4", TOPIC)), playing(view));

        // Left: the stream is let go; shown again: it plays on
        mController.pause().stop();
        // Once stopped, the activity lets go of its player; start and resume attach a new one to
        // the same view for the same URL.
        assertNull(view.getPlayer());
        mController.start().resume();
        assertEquals(Uri.parse(MediaUtils.getChatMessageGetUrl("remote.mp4", TOPIC)), playing(view));
        // And so it does from a rotation
        view.getPlayer().seekTo(5000);
        mController.recreate();
        assertEquals(5000, ((PlayerView) mController.get().findViewById(R.id.video_view)).getPlayer().getCurrentPosition());
    }

    @Test
    public void attachmentIsDownloadedThenPlayed() throws Exception {
        byte[] body = "attached video".getBytes("UTF-8");
        // Attachments are fetched from /v1/f, unlike streamed video on /v1/m.
        mBodies.put("/v1/f?x=att42", body);

        PlayerView view = open("att42", MessageType.ATTACHMENT);

        // The download is expected under VIDEO storage, named by the attachment id.
        File file = new File(MediaUtils.Storage.getStoragePath(MessageType.VIDEO, "att42"));
        // Waiting until the player points at the local file means the download has finished before
        // playback starts.
        LocalBroker.idleUntil(() -> Uri.fromFile(file).equals(playing(view)));
        assertEquals("/v1/f?x=att42 Basic " + MediaUtils.getBase64AuthString(), mRequests.peek());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }
}
