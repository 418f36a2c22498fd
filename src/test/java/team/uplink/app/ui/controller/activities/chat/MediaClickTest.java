/*
 * Checks what tapping a media row in the one-on-one chat starts, depending on the message type,
 * its download status and whether its file is on the device. Media rows that are not downloaded
 * are fetched when the chat opens, from a local HTTPS server made by MediaTransferTest.serve,
 * which also records each request path so repeat fetches can be counted. A video too large to
 * upload is refused with a toast and marked failed. Fixtures come from ChatTest, and each test
 * starts from AppReset with "me" logged in and the two-member group stored.
 */
package team.uplink.app.ui.controller.activities.chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.R;
import team.uplink.app.model.manager.MediaManager;
import team.uplink.app.model.manager.MediaTransferTest;
import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.manager.db.DbManager;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;
import team.uplink.app.ui.controller.activities.misc.ChatPdfActivity;
import team.uplink.app.ui.controller.activities.misc.PhotoActivity;
import team.uplink.app.ui.controller.activities.misc.VideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a media row of the chat opens its viewer once the file is on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaClickTest {

    @Before
    public void setUp() throws Exception {
        // Only OTHER is stored as a user here, while the group still lists both.
        AppReset.reset();
        MyUserManager.getInstance().setMyUser("me", "secret");
        DbManager.getInstance().insertUser(ChatTest.OTHER);
        ChatTest.storeGroup(ChatTest.ME, ChatTest.OTHER);
    }

    /**
     * Stores the message, and its file when onDevice.
     */
    private static MediaMessage store(MessageType type, String src, long timestamp, MediaDownloadStatus status, boolean onDevice) throws Exception {
        // The src value is also used as the message id and in the fields that name the file, so
        // one string identifies the message throughout.
        MediaMessage message = new MediaMessage(type, src, "c-other", "other", "Other", ChatTest.TOPIC, timestamp,
                null, src, null, status, src, MessageStatus.DELIVERED, 0, null);
        DbChatsManager.insertMessage(message);
        if (onDevice) {
            // The file goes to the path MediaUtils computes for this message, where the chat looks
            // for it; the parent folders may not exist yet.
            File file = new File(MediaUtils.Storage.getMediaMessageStoragePath(message, false));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        return message;
    }

    /**
     * Taps the view of the row at position; returns what it started, or null.
     */
    private static Intent tap(OneOnOneMessagingActivity activity, int position, int viewId) {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes one entry per call, so the empty loop drains earlier
        // starts and the return below belongs to this tap alone.
        while (shadow.getNextStartedActivity() != null) {
            // drop what was started before
        }
        ChatTest.row(activity, position).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    private static void assertOpens(Class<?> viewer, String src, Intent intent) {
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        // Both "id" and "media_src" equal src because store uses src for both.
        assertEquals(src, intent.getStringExtra("id"));
        assertEquals(src, intent.getStringExtra("media_src"));
        assertEquals(ChatTest.TOPIC, intent.getStringExtra("topic"));
    }

    @Test
    public void tappingMediaOpensItsViewer() throws Exception {
        // Newest first: positions 0 to 4
        store(MessageType.IMAGE, "pic.jpg", 5000, MediaDownloadStatus.DOWNLOADED, true);
        // Positions follow the timestamps 5000 down to 1000.
        store(MessageType.VIDEO, "clip.mp4", 4000, MediaDownloadStatus.DOWNLOADED, true);
        store(MessageType.FILE, "doc.pdf", 3000, MediaDownloadStatus.DOWNLOADED, true);
        store(MessageType.IMAGE, "gone.jpg", 2000, MediaDownloadStatus.NOT_DOWNLOADED, false);
        store(MessageType.VIDEO, "partial.mp4", 1000, MediaDownloadStatus.NOT_DOWNLOADED, true);
        OneOnOneMessagingActivity activity = ChatTest.start();
        assertEquals(5, ChatTest.adapter(activity).getItemCount());

        Intent photo = tap(activity, 0, R.id.message_media_iv);
        assertOpens(PhotoActivity.class, "pic.jpg", photo);
        // Image and video viewers also receive the message type as an int extra.
        assertEquals(MessageType.IMAGE.getValue(), photo.getIntExtra("type", -1));

        Intent video = tap(activity, 1, R.id.message_media_iv);
        assertOpens(VideoActivity.class, "clip.mp4", video);
        assertEquals(MessageType.VIDEO.getValue(), video.getIntExtra("type", -1));

        // A file opens from its name view, not from an image.
        assertOpens(ChatPdfActivity.class, "doc.pdf", tap(activity, 2, R.id.message_media_name_tv));

        // No file yet, or a video not fully downloaded: nothing opens
        assertNull(tap(activity, 3, R.id.message_media_iv));
        // "partial.mp4" has a file on the device, but its status is NOT_DOWNLOADED, so a file
        // alone is not enough.
        assertNull(tap(activity, 4, R.id.message_media_iv));
        // Calls the listener directly with a file message whose status is NOT_DOWNLOADED_YET and
        // which has no file.
        activity.new MediaClickListener().onClick(store(MessageType.FILE, "later.pdf", 500, MediaDownloadStatus.NOT_DOWNLOADED_YET, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static MediaDownloadStatus status(OneOnOneMessagingActivity activity, int position) {
        // Reads the status from the adapter's own copy, so it shows what the row was refreshed
        // with.
        return ((MediaMessage) ChatTest.adapter(activity).getItemAt(position)).getDownloadStatus();
    }

    @Test
    public void receivedMediaIsFetchedOnceAndItsRowRefreshed() throws Exception {
        store(MessageType.VIDEO, "new.mp4", 2000, MediaDownloadStatus.NOT_DOWNLOADED, false);
        store(MessageType.IMAGE, "lost.jpg", 1000, MediaDownloadStatus.NOT_DOWNLOADED, false);
        store(MessageType.IMAGE, "wide.png", 500, MediaDownloadStatus.NOT_DOWNLOADED, false);
        Map<String, byte[]> bodies = new HashMap<>();
        // Paths have the form "/v1/m?x=" plus topic plus "&i=" plus src; "lost.jpg" has no body,
        // so its fetch fails.
        bodies.put("/v1/m?x=" + ChatTest.TOPIC + "&i=new.mp4", new byte[]{1, 2, 3});
        // A picture twice as wide as high, unlike the square stock icon
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 64 by 32 gives a width exactly twice the height, which the drawable check below looks
        // for.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        bodies.put("/v1/m?x=" + ChatTest.TOPIC + "&i=wide.png", png.toByteArray());
        Queue<String> requests = new ConcurrentLinkedQueue<>();
        // Starts the server and adds each request path it receives to the queue.
        HttpsServer server = MediaTransferTest.serve(bodies, requests);
        try {
            OneOnOneMessagingActivity activity = ChatTest.start();
            // Expected: new.mp4 and wide.png DOWNLOADED, lost.jpg TRANSMISSION_FAILED.
            LocalBroker.idleUntil(() -> status(activity, 0) == MediaDownloadStatus.DOWNLOADED
                    && status(activity, 1) == MediaDownloadStatus.TRANSMISSION_FAILED
                    && status(activity, 2) == MediaDownloadStatus.DOWNLOADED);
            // Once downloaded, the video opens like one stored with its file.
            assertOpens(VideoActivity.class, "new.mp4", tap(activity, 0, R.id.message_media_iv));
            // The refreshed image row draws the fetched picture
            LocalBroker.idleUntil(() -> {
                Drawable picture = ((ImageView) ChatTest.row(activity, 2).findViewById(R.id.message_media_iv)).getDrawable();
                return picture.getIntrinsicWidth() == 2 * picture.getIntrinsicHeight();
            });
            // The refreshed rows were bound again without a second fetch
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Three fetches, one per message, although rows were bound again after each status
            // change.
            assertEquals(3, requests.stream().filter(request -> request.startsWith("/v1/m?")).count());
        } finally {
            // Stopped in finally so a failed check does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void refusedUploadShowsItsTextAndRow() throws Exception {
        File large = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.mp4");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // setLength makes a file of 160 × 1024 × 1024 = 167,772,160 bytes without writing its
            // content.
            file.setLength(160L * 1024 * 1024);
        }
        MediaMessage video = MediaUtils.getMediaMessage(large.getPath(), MessageType.VIDEO, ChatTest.TOPIC, "large.mp4");
        DbChatsManager.insertMessage(video);
        OneOnOneMessagingActivity activity = ChatTest.start();

        // The send is refused before any upload, and the row for this message updates.
        MediaManager.getInstance().sendMediaMessage(video, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Removed once the send attempt has run.
        large.delete();
        // The toast text is video_too_large formatted with 150.
        assertEquals(activity.getString(R.string.video_too_large, 150), ShadowToast.getTextOfLatestToast());
        assertEquals(MediaDownloadStatus.TRANSMISSION_FAILED, status(activity, 0));
    }
}
