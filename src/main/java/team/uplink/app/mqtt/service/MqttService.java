package team.uplink.app.mqtt.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

import java.nio.charset.StandardCharsets;

import team.uplink.app.model.manager.MyUserManager;
import team.uplink.app.model.manager.messages.ChatMessageManager;
import team.uplink.app.model.manager.messages.MyMessageManager;
import team.uplink.app.mqtt.helper.MqttJobPublisher;
import team.uplink.app.mqtt.interfaces.IMqttCallback;
import team.uplink.app.mqtt.interfaces.IMqttClient;
import team.uplink.app.mqtt.interfaces.IMqttMessage;

/**
 * Holds the app's MQTT connection. Connecting and disconnecting run on a worker thread; every
 * start request connects again if the connection is down. A lost connection is retried once after
 * RECONNECT_DELAY_MS; later attempts come with the next start (resume, network back).
 */
public class MqttService extends Service implements IMqttCallback {

    private static final long RECONNECT_DELAY_MS = 5000;

    /**
     * Static so getClient works without binding; volatile because the worker thread writes it
     * while other threads read it.
     */
    private static volatile IMqttClient sClient;

    private final IBinder mBinder = new LocalBinder();

    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    /**
     * A single instance, so removeCallbacks in onDestroy cancels both posted and delayed connects.
     */
    private final Runnable mConnectRunnable = this::connect;

    public class LocalBinder extends Binder {
        public MqttService getService() {
            return MqttService.this;
        }
    }

    /**
     * The connected client, or null while there is no connection.
     */
    public static IMqttClient getClient() {
        // Read once into a local, so a reset to null on another thread cannot land between the
        // check and the return.
        IMqttClient client = sClient;
        return client != null && client.isConnected() ? client : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A separate thread because connecting blocks until the broker answers.
        mWorkerThread = new HandlerThread("MqttService");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated posts are harmless because connect returns at once while connected. With
        // START_STICKY a restart may pass a null intent, which is not read.
        mWorkerHandler.post(mConnectRunnable);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Drops any pending or delayed reconnect, so none runs after teardown.
        mWorkerHandler.removeCallbacks(mConnectRunnable);
        // Posted, so a connect that is running finishes first
        mWorkerHandler.post(() -> {
            if (sClient != null) {
                MqttJobPublisher.disconnectFromBroker(sClient);
                sClient = null;
            }
            // Messages already due still run; later posts, such as a late connectionLost retry,
            // are dropped.
            mWorkerThread.quitSafely();
        });
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. Without a logged-in user the service stops itself.
     */
    private void connect() {
        if (sClient != null) {
            if (sClient.isConnected()) {
                return;
            }
            // Clears the dead client first, so a failure below leaves sClient null rather than
            // stale.
            MqttJobPublisher.disconnectFromBroker(sClient);
            sClient = null;
        }

        IMqttClient client = MqttJobPublisher.initMqttClient(this);
        if (client == null) {
            stopSelf();
            return;
        }
        if (MqttJobPublisher.connectToBroker(client, this)) {
            // Stored only after a successful connect, so getClient never returns a client that is
            // still connecting.
            sClient = client;
            MyMessageManager.sendPending(client);
        } else if (!MyUserManager.getInstance().isLoggedIn()) {
            // The login was refused
            stopSelf();
        }
    }

    // IMqttCallback

    @Override
    public void messageArrived(String topic, IMqttMessage message) {
        try {
            // Runs on the client's callback thread; sClient may be null here during connect or
            // after teardown.
            MyMessageManager.getInstance().handleMessage(sClient, topic, new String(message.getPayload(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Nothing thrown here may reach Paho, which would drop the connection
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        ChatMessageManager.deliveryComplete(token);
        // A place in flight is free again
        MyMessageManager.sendPending(sClient);
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Posted from the callback thread; if the worker has already quit, the post is dropped and
        // no retry happens.
        mWorkerHandler.postDelayed(mConnectRunnable, RECONNECT_DELAY_MS);
    }
}
