package team.uplink.app.mqtt.impl;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import javax.net.ssl.SSLSocketFactory;

import team.uplink.app.mqtt.helper.MqttJobPublisher;
import team.uplink.app.mqtt.interfaces.IMqttCallback;
import team.uplink.app.mqtt.interfaces.IMqttClient;

/**
 * IMqttClient over Paho's blocking MqttClient, kept in memory only. The connection uses TLS with
 * the platform's default socket factory.
 */
public class PahoMqttClient implements IMqttClient {

    private final MqttClient mClient;

    public PahoMqttClient(String serverUri, String clientId) throws MqttException {
        try {
            // MemoryPersistence keeps in-flight QoS 1 and 2 messages only in memory, so they are
            // lost when the process ends.
            mClient = new MqttClient(serverUri, clientId, new MemoryPersistence());
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return mClient.isConnected();
    }

    @Override
    public void connect(String userName, String password, final IMqttCallback callback) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(userName);
        // A null password would throw here.
        options.setPassword(password.toCharArray());
        options.setSocketFactory(SSLSocketFactory.getDefault());
        // Without a fixed version Paho retries a refused login as MQTT 3.1, which rejects the
        // client id's length instead of reporting the bad credentials
        options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);

        // The callback is set before connecting, so messages that arrive straight after the
        // connect are not missed.
        mClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // The payload is handed on through a method reference to the Paho message.
                callback.messageArrived(topic, message::getPayload);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(token);
            }
        });
        try {
            // This blocks until the broker accepts or refuses. A refused login surfaces as the
            // reason code that MqttJobPublisher checks.
            mClient.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void subscribe(String topic, int qos) throws MqttException {
        try {
            mClient.subscribe(topic, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    /**
     * Publishes through the topic object, which hands back the delivery token once the message is
     * written instead of waiting for the broker's acknowledgement.
     */
    @Override
    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        try {
            return mClient.getTopic(topic).publish(payload, qos, retained);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void disconnect() throws MqttException {
        try {
            // Disconnect runs only on a live connection, while close runs in every case. If
            // disconnect throws, close is skipped.
            if (mClient.isConnected()) {
                mClient.disconnect();
            }
            mClient.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            // Any other error is passed to the caller; only the prohibited case is retried on a
            // new thread.
            if (e.getReasonCode() != org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_DISCONNECT_PROHIBITED) {
                throw new MqttException(e);
            }
            // Paho's own callbacks (deliveryComplete) may not disconnect: a thread of its own does
            new Thread(() -> MqttJobPublisher.disconnectFromBroker(this)).start();
        }
    }
}
