package team.uplink.app;

import android.os.Looper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocketFactory;

import team.uplink.app.mqtt.service.MqttService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A real MQTT broker on this machine (TLS on broker.example:8883, which the tests' hosts file
 * points here). It lets in the app's client with the given client id and token, and an observer
 * that records every publish and plays the server's replies.
 * <p>
 * Moquette 0.17 at times drops a connection whose SUBSCRIBE it reads before it has marked the
 * CONNACK as sent ("SUBSCRIBE received on already closed connection"). The observer then connects
 * again, and startService starts the app's service again, as the app's next resume would.
 */
public final class LocalBroker implements AutoCloseable {

    private static final String OBSERVER = "observer";

    private final Server mServer = new Server();
    private final MqttClient mObserver;
    private final BlockingQueue<String[]> mPublished = new LinkedBlockingQueue<>();

    public LocalBroker(String clientId, String token) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        // Only the TLS port is open, so the app and the observer both connect over TLS with the
        // test keystore.
        properties.setProperty("port", "disabled");
        properties.setProperty("ssl_port", "8883");
        properties.setProperty("jks_path", new File("src/test/resources/tls/broker.jks").getAbsolutePath());
        properties.setProperty("key_store_password", "changeit");
        properties.setProperty("key_manager_password", "changeit");
        properties.setProperty("allow_anonymous", "false");
        // Sessions and subscriptions stay in memory, so each broker starts with none.
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        IAuthorizatorPolicy permitAll = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return true;
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return true;
            }
        };
        // A null password is always refused. The observer gets in with any password. The app gets
        // in only with its client id as user name and the token, read as UTF-8, as password.
        mServer.startServer(new MemoryConfig(properties), Collections.emptyList(), null,
                (client, user, password) -> password != null
                        && (OBSERVER.equals(user) || (clientId.equals(user) && token.equals(new String(password, StandardCharsets.UTF_8)))),
                permitAll);

        mObserver = new MqttClient("ssl://broker.example:8883", OBSERVER, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(OBSERVER);
        options.setPassword(OBSERVER.toCharArray());
        options.setSocketFactory(SSLSocketFactory.getDefault());
        // Up to 3 attempts, covering connect and subscribe (see the class comment). The third
        // failure is rethrown.
        for (int attempt = 1; ; attempt++) {
            try {
                mObserver.connect(options);
                // "#" at QoS 2 records every publish on any topic, in arrival order.
                mObserver.subscribe("#", 2, (topic, message) ->
                        mPublished.add(new String[]{topic, new String(message.getPayload(), StandardCharsets.UTF_8)}));
                break;
            } catch (MqttException e) {
                if (attempt == 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * Starts the app's MQTT service and waits until it is connected, starting it again each 2 s.
     */
    public static ServiceController<MqttService> startService() throws InterruptedException {
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create();
        // Ten seconds in all, with a new start command at most every 2 s, so about five starts
        // before the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (MqttService.getClient() == null) {
            assertTrue("no connection in time", System.currentTimeMillis() < end);
            service.startCommand(0, 0);
            long next = System.currentTimeMillis() + 2000;
            while (MqttService.getClient() == null && System.currentTimeMillis() < next) {
                // Runs work the service posted to the main looper. The connection itself is made
                // on Paho's threads, so the loop also sleeps in real time.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        return service;
    }

    /**
     * The payload of the next publish on the topic (those on other topics stay for their own
     * await); fails after 10 s.
     */
    public String await(String topic) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The queue's iterator is weakly consistent and supports remove. Scanning while Paho's
            // thread adds never throws, and only the first match per call is taken.
            for (Iterator<String[]> it = mPublished.iterator(); it.hasNext(); ) {
                String[] next = it.next();
                if (next[0].equals(topic)) {
                    it.remove();
                    return next[1];
                }
            }
            assertTrue("nothing published on " + topic, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Publishes as the server would, e.g. a reply on the client's receive topic.
     */
    public void publish(String topic, String payload) throws Exception {
        // Under MQTT 3 the observer's "#" subscription also receives this publish, so it is queued
        // for await like any other.
        mObserver.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 2, false);
    }

    /**
     * Runs the main looper (where broadcasts are delivered) until the condition holds; fails after
     * 10 s. Replies arrive on Paho's thread, so the wait is real time.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Override
    public void close() throws Exception {
        // The observer disconnects while the broker still runs. The broker is stopped last.
        mObserver.disconnect();
        mObserver.close();
        mServer.stopServer();
    }
}
