/*
 * Tests MediaManager's media uploads and downloads under Robolectric. An upload is first checked
 * at the intent handed to gotev's UploadService, and in one test that intent is replayed into a
 * real gotev service that sends to a local HTTPS server answering from a map of bodies; downloads
 * go to the same server. Outcomes are read back from the message stored in the chat database and
 * from broadcasts that setUp's receiver collects. Each case stores a message, calls MediaManager,
 * then checks the started service or waits with LocalBroker.idleUntil for a broadcast or status.
 */
package team.uplink.app.model.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.gotev.uploadservice.HttpUploadTaskParameters;
import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.UploadFile;
import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import team.uplink.app.AppReset;
import team.uplink.app.LocalBroker;
import team.uplink.app.R;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.db.DbChatsManager;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.helper.MessageBroadcaster;
import team.uplink.app.mqtt.objects.enums.MediaDownloadStatus;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.messages.communication.MediaMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTransferTest {

    /**
     * Topic of every stored message; it comes back as the x request parameter and in the download
     * URL.
     */
    private static final String TOPIC = "g/chat1";

    /**
     * A copy-on-write list lets received iterate while the receiver adds intents without a
     * concurrent modification error.
     */
    private final List<Intent> mBroadcasts = new CopyOnWriteArrayList<>();
    private Context mContext;
    private ShadowApplication mApp;

    /**
     * The media server: HTTPS on broker.example:8042, answering the bodies by request uri (else
     * 404) and recording "<uri> <Authorization header>" of every request.
     */
    public static HttpsServer serve(Map<String, byte[]> bodies, Queue<String> requests) throws Exception {
        // Uses the broker's keystore, so the media server presents the same certificate as the
        // MQTT broker on broker.example.
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("src/test/resources/tls/broker.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers are given, so the server does not check client certificates.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8042), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // getFirst gives null when there is no Authorization header, which is then recorded as
            // the text "null".
            requests.add(uri + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = bodies.get(uri);
            // A length of -1 sends no body; an empty body passes 0, which the JDK server takes as
            // chunked, and writing nothing then ends it.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Each test stops the server in a finally block, since a later serve needs the same fixed
        // port free.
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        AppReset.reset();
        mContext = RuntimeEnvironment.getApplication();
        mApp = shadowOf(RuntimeEnvironment.getApplication());
        MyUserManager.getInstance().setMyUser("user1", "secret");
        // One filter covers the four prefixed actions the tests check; the receiver records each
        // intent in arrival order.
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"FILE_UPLOAD_ERROR_INTENT", "SNACKBAR_INTENT", "FILE_STORED_INTENT", "FILE_STORED_ERROR_INTENT"})
            filter.addAction(MyCompanyManager.getInstance().getPrefix() + name);
        OrderEnabledLocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter);
    }

    private Intent received(String name) {
        // Returns the first matching intent or null, so a second broadcast of the same action is
        // never seen here.
        for (Intent intent : mBroadcasts)
            if (intent.getAction().equals(MyCompanyManager.getInstance().getPrefix() + name))
                return intent;
        return null;
    }

    private MediaMessage storedMessage(String path, MessageType type, String name) {
        // The message is inserted into the chat database so its status can be read back by id
        // after MediaManager updates it.
        MediaMessage msg = MediaUtils.getMediaMessage(path, type, TOPIC, name);
        DbChatsManager.insertMessage(msg);
        return msg;
    }

    private MediaDownloadStatus storedStatus(String id) {
        // Reads the status from the database, not from the in-memory object, so it shows what the
        // manager stored.
        return ((MediaMessage) DbChatsManager.getMessage(id)).getDownloadStatus();
    }

    private static Map<String, String> pairs(List<NameValue> list) {
        Map<String, String> map = new HashMap<>();
        // A repeated name keeps its last value.
        for (NameValue pair : list)
            map.put(pair.getName(), pair.getValue());
        return map;
    }

    private String pickedImage() throws Exception {
        // Every call writes a 20x20 PNG to the same picked.png, overwriting the last one and
        // returning the same path.
        File image = new File(mContext.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image.getPath();
    }

    /** The next upload handed to gotev: its task and http parameters. */
    private Object[] nextUpload() {
        // Takes the oldest service start Robolectric recorded and checks it targets gotev's
        // UploadService with the upload action built from the package name.
        Intent intent = mApp.getNextStartedService();
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(mContext.getPackageName() + ".uploadservice.action.upload", intent.getAction());
        // Index 0 holds the task parameters, 1 the HTTP parameters, and 2 the raw intent that can
        // be replayed into a real UploadService.
        return new Object[]{intent.getParcelableExtra("taskParameters"), intent.getParcelableExtra("httpTaskParameters"), intent};
    }

    @Test
    public void imageUploadHandsGotevTheRequest() throws Exception {
        MediaMessage msg = storedMessage(pickedImage(), MessageType.IMAGE, "holiday.jpg");

        MediaManager.getInstance().sendMediaMessage(msg, null);

        Object[] upload = nextUpload();
        UploadTaskParameters task = (UploadTaskParameters) upload[0];
        HttpUploadTaskParameters http = (HttpUploadTaskParameters) upload[1];
        // The upload id is the message id, which is how the error broadcast and the cancel action
        // name the message.
        assertEquals(msg.getId(), task.id);
        // The URL ends in "?", and the server's body map uses the same "/v1/m?" key.
        assertEquals("https://broker.example:8042/v1/m?", task.serverUrl);
        assertEquals(3, task.getMaxRetries());
        // The rescaled copy in the cache is sent under the message's own name
        UploadFile file = task.files.get(0);
        assertEquals(new File(mContext.getCacheDir(), "holiday.jpg").getAbsolutePath(), file.getPath());
        assertEquals("m", file.getProperty("httpParamName"));
        assertEquals("holiday.jpg", file.getProperty("httpRemoteFileName"));
        assertEquals("Basic " + MediaUtils.getBase64AuthString(), pairs(http.getRequestHeaders()).get("Authorization"));
        Map<String, String> params = pairs(http.getRequestParameters());
        // Request parameters carry the topic under x, the message id under s, and "1" under t.
        assertEquals(TOPIC, params.get("x"));
        assertEquals("1", params.get("t"));
        assertEquals(msg.getId(), params.get("s"));

        // gotev runs it against the media server: a completed upload leaves UPLOADING, a refused one fails
        Map<String, byte[]> bodies = new HashMap<>();
        // An empty body makes the server answer 200 with no content.
        bodies.put("/v1/m?", new byte[0]);
        HttpsServer server = serve(bodies, new ConcurrentLinkedQueue<>());
        try {
            ServiceController<UploadService> gotev = Robolectric.buildService(UploadService.class).create();
            // Replays the recorded intent into a gotev service that Robolectric created, so the
            // upload really goes over HTTPS to the local server.
            gotev.withIntent((Intent) upload[2]).startCommand(0, 0);
            // idleUntil keeps running the main looper while the upload runs, for up to 10 s, until
            // the stored status reads DOWNLOADED.
            LocalBroker.idleUntil(() -> storedStatus(msg.getId()) == MediaDownloadStatus.DOWNLOADED);

            // With the map empty every uri gets 404, so the next upload is refused.
            bodies.clear();
            MediaMessage refused = storedMessage(pickedImage(), MessageType.IMAGE, "refused.jpg");
            MediaManager.getInstance().sendMediaMessage(refused, null);
            // The same gotev service takes the second upload's intent.
            gotev.withIntent((Intent) nextUpload()[2]).startCommand(0, 0);
            LocalBroker.idleUntil(() -> received("FILE_UPLOAD_ERROR_INTENT") != null);
            // The error broadcast names the refused message, and its stored status is
            // TRANSMISSION_FAILED.
            assertEquals(refused.getId(), received("FILE_UPLOAD_ERROR_INTENT").getStringExtra(MessageBroadcaster.EXTRA_ID));
            assertEquals(MediaDownloadStatus.TRANSMISSION_FAILED, storedStatus(refused.getId()));
        } finally {
            // Stops with no delay, freeing port 8042 for the next test.
            server.stop(0);
        }
    }

    @Test
    public void twoFilesOfOneChatAreTwoUploads() throws Exception {
        List<UploadTaskParameters> uploads = new ArrayList<>();
        // Each file's send starts its own upload, and the upload's id is checked against that
        // file's message id.
        for (String name : new String[]{"a.txt", "b.txt"}) {
            MediaMessage file = storedMessage(pickedImage(), MessageType.FILE, name);
            MediaManager.getInstance().sendMediaMessage(file, null);
            uploads.add((UploadTaskParameters) nextUpload()[0]);
            assertEquals(file.getId(), uploads.get(uploads.size() - 1).id);
        }
        // Each upload's cancel button still names its own message
        Field cancel = UploadNotificationAction.class.getDeclaredField("actionIntent");
        // actionIntent is private in gotev, so it is read by reflection.
        cancel.setAccessible(true);
        for (UploadTaskParameters task : uploads) {
            PendingIntent intent = (PendingIntent) cancel.get(task.notificationConfig.getProgress().actions.get(0));
            // The first progress action's saved intent must carry its own task's id, so the second
            // upload did not overwrite the first one's cancel intent.
            assertEquals(task.id, shadowOf(intent).getSavedIntent().getStringExtra(MediaUtils.PARAM_UPLOAD_ID));
        }
    }

    @Test
    public void unwritableCopyMarksTheMessageFailed() throws Exception {
        // A folder holds the cache copy's name, so writing it throws FileNotFoundException
        new File(mContext.getCacheDir(), "taken.jpg").mkdirs();
        MediaMessage msg = storedMessage(pickedImage(), MessageType.IMAGE, "taken.jpg");

        MediaManager.getInstance().sendMediaMessage(msg, null);
        // Idling delivers the error and snackbar broadcasts queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // No upload was handed to gotev, the message is failed, and the error broadcast carries
        // the topic and the message id.
        assertNull(mApp.getNextStartedService());
        assertEquals(MediaDownloadStatus.TRANSMISSION_FAILED, storedStatus(msg.getId()));
        Intent error = received("FILE_UPLOAD_ERROR_INTENT");
        assertEquals(TOPIC, error.getStringExtra(MessageBroadcaster.EXTRA_TOPIC));
        assertEquals(msg.getId(), error.getStringExtra(MessageBroadcaster.EXTRA_ID));
    }

    @Test
    public void videoIsMeasuredAtItsOwnPath() throws Exception {
        File small = new File(mContext.getFilesDir(), "small.mp4");
        try (RandomAccessFile file = new RandomAccessFile(small, "rw")) {
            // One byte under 150 MiB: 150 × 1024 × 1024 − 1 = 157286399 bytes; setLength makes it
            // without writing the content.
            file.setLength(150L * 1024 * 1024 - 1);
        }
        MediaMessage ok = storedMessage(small.getPath(), MessageType.VIDEO, "small.mp4");
        MediaManager.getInstance().sendMediaMessage(ok, null);
        // Without compression the picked file itself is uploaded
        UploadTaskParameters task = (UploadTaskParameters) nextUpload()[0];
        assertEquals(small.getAbsolutePath(), task.files.get(0).getPath());
        // So it is with compression on while the cache holds no compressed copy
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(mContext.getString(R.string.ffmpeg_supported), true).commit();
        // Sending the same message again hands gotev a second upload.
        MediaManager.getInstance().sendMediaMessage(ok, null);
        assertEquals(small.getAbsolutePath(), ((UploadTaskParameters) nextUpload()[0]).files.get(0).getPath());
        small.delete();

        File large = new File(mContext.getFilesDir(), "large.mp4");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // Exactly 150 × 1024 × 1024 = 157286400 bytes, so a size equal to the limit is refused
            // while one byte less passes.
            file.setLength(150L * 1024 * 1024);
        }
        MediaMessage tooLarge = storedMessage(large.getPath(), MessageType.VIDEO, "large.mp4");
        MediaManager.getInstance().sendMediaMessage(tooLarge, null);
        shadowOf(Looper.getMainLooper()).idle();
        large.delete();

        assertNull(mApp.getNextStartedService());
        assertEquals(MediaDownloadStatus.TRANSMISSION_FAILED, storedStatus(tooLarge.getId()));
        assertEquals(tooLarge.getId(), received("FILE_UPLOAD_ERROR_INTENT").getStringExtra(MessageBroadcaster.EXTRA_ID));
        // The snackbar text is video_too_large filled with 150, the limit in MiB.
        assertEquals(mContext.getString(R.string.video_too_large, 150),
                received("SNACKBAR_INTENT").getStringExtra(MessageBroadcaster.EXTRA_TEXT));
    }

    @Test
    public void chatMediaDownloadStoresTheBody() throws Exception {
        // Both messages are stored with their bare file names as paths; only clip.mp4 has a body
        // on the server.
        MediaMessage found = storedMessage("clip.mp4", MessageType.VIDEO, "clip.mp4");
        MediaMessage missing = storedMessage("lost.mp4", MessageType.VIDEO, "lost.mp4");
        Map<String, byte[]> bodies = new HashMap<>();
        byte[] body = "video bytes".getBytes("UTF-8");
        // The key holds the topic's slash as is, so the download matches only if the manager sends
        // the topic unencoded in x, with the file name in i.
        bodies.put("/v1/m?x=" + TOPIC + "&i=clip.mp4", body);
        // A concurrent queue, because the server's handler adds requests from its own thread while
        // the test polls.
        Queue<String> requests = new ConcurrentLinkedQueue<>();
        HttpsServer server = serve(bodies, requests);
        try {
            MediaManager.getInstance().downloadChatMedia(TOPIC, found.getId(), "clip.mp4", true);
            LocalBroker.idleUntil(() -> received("FILE_STORED_INTENT") != null);
            // The first recorded request must be that URL with a Basic Authorization header built
            // from MediaUtils.getBase64AuthString().
            assertEquals("/v1/m?x=" + TOPIC + "&i=clip.mp4 Basic " + MediaUtils.getBase64AuthString(), requests.poll());
            assertEquals("clip.mp4", received("FILE_STORED_INTENT").getStringExtra(MessageBroadcaster.EXTRA_SRC));
            String path = MediaUtils.Storage.getMediaMessageStoragePath(found);
            // The storage path is derived from the stored message, and the file there must hold
            // the served bytes exactly.
            assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
            assertEquals(MediaDownloadStatus.DOWNLOADED, storedStatus(found.getId()));

            // lost.mp4 is not in the map, so the server answers 404, which must end in an error
            // broadcast, a failed status and no file at the storage path.
            MediaManager.getInstance().downloadChatMedia(TOPIC, missing.getId(), "lost.mp4", true);
            LocalBroker.idleUntil(() -> received("FILE_STORED_ERROR_INTENT") != null);
            assertEquals("lost.mp4", received("FILE_STORED_ERROR_INTENT").getStringExtra(MessageBroadcaster.EXTRA_SRC));
            assertEquals(MediaDownloadStatus.TRANSMISSION_FAILED, storedStatus(missing.getId()));
            assertFalse(new File(MediaUtils.Storage.getMediaMessageStoragePath(missing)).exists());
        } finally {
            server.stop(0);
        }
    }
}
